/*
 * Common contract for the CBC and GCM encryptors. Ciphertext from one implementation decrypts only
 * through that same implementation and key.
 */
package org.elverel.lib.jvm.encryption

import java.io.InputStream

@Deprecated(message = "use elverel-common crypto")
interface Encryptor {
    fun encryptPayload(payload: ByteArray): AESEncryptionData
    fun encryptPayload(payload: InputStream): AESInputStreamData
    fun decryptPayload(encryption: AESEncryptionData): ByteArray
    fun decryptPayload(encryption: AESInputStreamData): InputStream
}
