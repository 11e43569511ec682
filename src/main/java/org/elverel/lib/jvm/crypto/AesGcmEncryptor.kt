/*
 * Encrypts and decrypts with AES-GCM through Bouncy Castle's engine and CipherInputStream, using
 * the key's raw encoded bytes. Every encrypt call creates a new random 12-byte IV and returns it
 * with the output, and the same IV must be supplied to decrypt. The output carries a 128-bit
 * authentication tag added by the cipher, and there is no padding. Byte-array methods read the
 * whole stream at once, while stream methods return it unread for the caller to consume.
 */
package org.elverel.lib.jvm.crypto

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Base64

import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.io.CipherInputStream
import org.bouncycastle.crypto.modes.GCMBlockCipher
import org.bouncycastle.crypto.params.AEADParameters
import org.bouncycastle.crypto.params.KeyParameter

class AesGcmEncryptor(private val secretKey: SecretKey) : Encryptor {

    override fun encryptPayload(payload: ByteArray): AESEncryptionData { // encrypt with AES/GCM/NoPadding
        val iv = createInitializationVector(GCM_IV_SIZE)
        val cipher = GCMBlockCipher(AESEngine())
        // true selects encryption, and the tag length is given in bits.
        cipher.init(true, AEADParameters(KeyParameter(secretKey.encoded), GCM_TAG_LENGTH_BITS, iv))
        val stream = CipherInputStream(ByteArrayInputStream(payload), cipher)

        return AESEncryptionData(stream.readAllBytes(), iv)
    }

    override fun encryptPayload(payload: InputStream): AESInputStreamData {
        val iv = createInitializationVector(GCM_IV_SIZE)
        val cipher = GCMBlockCipher(AESEngine())
        cipher.init(true, AEADParameters(KeyParameter(secretKey.encoded), GCM_TAG_LENGTH_BITS, iv))
        val stream = CipherInputStream(payload, cipher)

        return AESInputStreamData(stream, iv)
    }

    override fun decryptPayload(encryption: AESEncryptionData): ByteArray {
        val cipher = GCMBlockCipher(AESEngine())
        cipher.init(
                false,
                AEADParameters(KeyParameter(secretKey.encoded), GCM_TAG_LENGTH_BITS, encryption.iv)
        )
        // The tag is checked when the stream reaches its end, so altered data or a wrong IV fails
        // with an exception during readAllBytes.
        return CipherInputStream(ByteArrayInputStream(encryption.value), cipher).readAllBytes()
    }

    override fun decryptPayload(encryption: AESInputStreamData): InputStream {
        val cipher = GCMBlockCipher(AESEngine())
        cipher.init(
                false,
                AEADParameters(KeyParameter(secretKey.encoded), GCM_TAG_LENGTH_BITS, encryption.iv)
        )
        return CipherInputStream(encryption.value, cipher)
    }

    companion object {
        private const val GCM_TAG_LENGTH_BITS = 128
        private const val GCM_TAG_LENGTH_BYTES = GCM_TAG_LENGTH_BITS / 8

        private const val GCM_IV_SIZE = 12

        fun fromBase64(secretKey: String): AesGcmEncryptor {
            val key = Base64.getDecoder().decode(secretKey)
            return AesGcmEncryptor(SecretKeySpec(key, AlgorithmUtil.AES))
        }

        fun from(secretKey: ByteArray): AesGcmEncryptor {
            return AesGcmEncryptor(SecretKeySpec(secretKey, AlgorithmUtil.AES))
        }

        fun expectedOutputSize(plaintextLength: Int): Long = expectedOutputSize(plaintextLength.toLong())

        /**
         * Ciphertext length is the plaintext length plus the 16-byte tag, with no padding: 100
         * bytes encrypt to 116.
         */
        fun expectedOutputSize(plaintextLength: Long): Long {
            return plaintextLength + GCM_TAG_LENGTH_BYTES
        }
    }

}
