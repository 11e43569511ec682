/*
 * Implements Encryptor with AES in GCM mode, which encrypts and authenticates in one pass. Each
 * encrypt call makes a new Cipher and a fresh random 12-byte IV. A 128-bit tag is appended to the
 * ciphertext, so the output is the plaintext length plus 16 bytes. Decryption rebuilds the GCM
 * parameters from the stored IV and checks the tag, so the ciphertext must be passed back whole
 * and unaltered.
 */
package org.elverel.lib.jvm.encryption

import java.io.InputStream
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

@Deprecated(
    message = "use elverel-commons-crypto"
)
class AesGcmEncryptor(private val secretKey: SecretKey) : Encryptor {

    override fun encryptPayload(payload: ByteArray): AESEncryptionData {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_GCM_ALGORITHM)
        val iv = createInitializationVector(GCM_IV_SIZE)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv))
        val result = cipher.doFinal(payload)
        return AESEncryptionData(result, iv)
    }

    override fun encryptPayload(payload: InputStream): AESInputStreamData {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_GCM_ALGORITHM)
        val iv = createInitializationVector(GCM_IV_SIZE)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv))
        return AESInputStreamData(CipherInputStream(payload, cipher), iv)
    }

    override fun decryptPayload(encryption: AESEncryptionData): ByteArray {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_GCM_ALGORITHM)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_LENGTH_BITS, encryption.iv))
        // Throws AEADBadTagException if the key, the IV or any ciphertext byte differs from what
        // was used or produced at encryption.
        return cipher.doFinal(encryption.value)
    }

    override fun decryptPayload(encryption: AESInputStreamData): InputStream {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_GCM_ALGORITHM)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_LENGTH_BITS, encryption.iv))
        return CipherInputStream(encryption.value, cipher)
    }

    companion object {
        /**
         * The tag length is fixed at 128 bits, and encryption and decryption must use the same
         * value.
         */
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

        fun expectedOutputSize(plaintextLength: Int): Long {
            return expectedOutputSize(plaintextLength.toLong())
        }

        /**
         * Gives the size of the encrypted output: 100 plaintext bytes give 116. The IV is kept
         * separately and is not counted.
         */
        fun expectedOutputSize(plaintextLength: Long): Long {
            return plaintextLength + GCM_TAG_LENGTH_BYTES
        }
    }
}
