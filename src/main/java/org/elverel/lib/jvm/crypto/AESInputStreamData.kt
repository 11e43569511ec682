/*
 * Pairs a ciphertext stream with the IV that must accompany its decryption.
 */
package org.elverel.lib.jvm.crypto

import java.io.InputStream

class AESInputStreamData(
        val value: InputStream,
        val iv: ByteArray
)
