package org.elverel.lib.jvm.crypto

import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class AesCbcPkcs5EncryptorTest {
    @Test
    fun `bytes and streams round-trip under a fresh IV each time`() {
        val key = EncryptionUtils.createAESKey().encoded
        val encryptor = AesCbcPkcs5Encryptor.from(key)
        // twin decodes the same key from its Base64 form, so decrypting with it checks that both
        // factories build the same key.
        val twin = AesCbcPkcs5Encryptor.fromBase64(Base64.getEncoder().encodeToString(key))
        // The payload is exactly one 16-byte block, so PKCS5 padding adds a whole extra block and
        // the stream output should be 32 bytes.
        val payload = "sixteen byte msg".toByteArray()

        val encrypted = encryptor.encryptPayload(payload)
        assertContentEquals(payload, twin.decryptPayload(encrypted))
        // Each call draws a new IV, so encrypting the same payload twice must give different
        // ciphertext.
        assertFalse(encrypted.value.contentEquals(encryptor.encryptPayload(payload).value))

        val stream = encryptor.encryptPayload(payload.inputStream())
        val cipherText = stream.value.readAllBytes()
        assertEquals(AesCbcPkcs5Encryptor.getExpectedPaddedSize(payload.size.toLong()), cipherText.size.toLong())
        val decrypted = twin.decryptPayload(AESInputStreamData(cipherText.inputStream(), stream.iv))
        assertContentEquals(payload, decrypted.readAllBytes())
    }
}
