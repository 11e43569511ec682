/*
 * Contract shared by both AES encryptors: array and stream forms of encryption, each reversed by
 * its matching decrypt overload.
 */
package org.elverel.lib.jvm.crypto

import java.io.InputStream

interface Encryptor {

    fun encryptPayload(payload: ByteArray): AESEncryptionData

    fun encryptPayload(payload: InputStream): AESInputStreamData

    fun decryptPayload(encryption: AESEncryptionData): ByteArray

    fun decryptPayload(encryption: AESInputStreamData): InputStream
}
