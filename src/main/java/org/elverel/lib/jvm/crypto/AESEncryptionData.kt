/*
 * Holds ciphertext bytes together with the IV needed to decrypt them.
 */
package org.elverel.lib.jvm.crypto

class AESEncryptionData(
        val value: ByteArray,
        val iv: ByteArray
)
