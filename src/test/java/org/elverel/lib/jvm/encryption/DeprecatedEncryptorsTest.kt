@file:Suppress("DEPRECATION")

package org.elverel.lib.jvm.encryption

import kotlin.test.Test
import kotlin.test.assertContentEquals
import org.elverel.lib.jvm.crypto.AESEncryptionData as CurrentEncryptionData
import org.elverel.lib.jvm.crypto.AesGcmEncryptor as CurrentGcmEncryptor

class DeprecatedEncryptorsTest {
    @Test
    fun `CBC and GCM round-trip, and GCM output opens with the current package`() {
        val key = EncryptionUtils.createAESKey()
        val payload = "deprecated but working".toByteArray()
        // Each deprecated class must round-trip its own output through both bytes and streams.
        for (encryptor in listOf(AesCbcPkcs5Encryptor(key), AesGcmEncryptor(key))) {
            assertContentEquals(payload, encryptor.decryptPayload(encryptor.encryptPayload(payload)))
            val stream = encryptor.encryptPayload(payload.inputStream())
            val cipherText = stream.value.readAllBytes()
            val decrypted = encryptor.decryptPayload(AESInputStreamData(cipherText.inputStream(), stream.iv))
            assertContentEquals(payload, decrypted.readAllBytes())
        }

        val gcm = AesGcmEncryptor(key).encryptPayload(payload)
        // Ciphertext from the deprecated GCM class must decrypt with the crypto-package class
        // under the same key, so data written by the old class stays readable.
        assertContentEquals(payload, CurrentGcmEncryptor(key).decryptPayload(CurrentEncryptionData(gcm.value, gcm.iv)))
    }
}
