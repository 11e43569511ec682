/*
 * Pairs a ciphertext with the IV needed to decrypt it.
 */
package org.elverel.lib.jvm.encryption

@Deprecated(message = "use elverel-common crypto")
class AESEncryptionData(
    val value: ByteArray,
    val iv: ByteArray
)
