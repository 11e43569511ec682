package org.elverel.lib.jvm.crypto

import java.io.IOException
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class AesGcmEncryptorTest {
    private val encryptor = AesGcmEncryptor(EncryptionUtils.createAESKey())
    private val payload = ByteArray(100) { it.toByte() }

    @Test
    fun `bytes and streams round-trip at the expected size`() {
        val encrypted = encryptor.encryptPayload(payload)
        // GCM adds no padding, so the output size depends only on the payload length plus the tag.
        assertEquals(AesGcmEncryptor.expectedOutputSize(payload.size), encrypted.value.size.toLong())
        assertContentEquals(payload, encryptor.decryptPayload(encrypted))

        val stream = encryptor.encryptPayload(payload.inputStream())
        val cipherText = stream.value.readAllBytes()
        assertEquals(AesGcmEncryptor.expectedOutputSize(payload.size), cipherText.size.toLong())
        val decrypted = encryptor.decryptPayload(AESInputStreamData(cipherText.inputStream(), stream.iv))
        assertContentEquals(payload, decrypted.readAllBytes())
    }

    @Test
    fun `altered ciphertext fails to decrypt`() {
        val encrypted = encryptor.encryptPayload(payload)
        // Changing one ciphertext byte must make the GCM tag check fail.
        encrypted.value[0] = (encrypted.value[0] + 1).toByte()

        assertFailsWith<IOException> { encryptor.decryptPayload(encrypted) }
        // A stream may fail only once it is read, so readAllBytes sits inside the block. Both
        // paths must report the failure as IOException.
        assertFailsWith<IOException> {
            encryptor.decryptPayload(AESInputStreamData(encrypted.value.inputStream(), encrypted.iv)).readAllBytes()
        }
    }
}
