/*
 * Implements Encryptor with AES in CBC mode and PKCS5 padding, for whole byte arrays and for
 * streams. The key is held for the object's life, and each call builds its own Cipher, so no
 * cipher state carries over between calls. Each encrypt call draws a fresh random 16-byte IV and
 * returns it beside the ciphertext in AESEncryptionData or AESInputStreamData. Decrypting needs
 * that same IV and key, so callers must store the two together.
 */
package org.elverel.lib.jvm.encryption

import java.io.InputStream
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@Deprecated(
    message = "use elverel-commons-crypto"
)
class AesCbcPkcs5Encryptor(private val secretKey: SecretKey) : Encryptor {
    companion object {
        /**
         * Decodes a Base64 key. Malformed text throws IllegalArgumentException, and a key length
         * AES does not accept fails only at the first encrypt or decrypt.
         */
        fun fromBase64(secretKey: String): AesCbcPkcs5Encryptor {
            val key = Base64.getDecoder().decode(secretKey)
            return AesCbcPkcs5Encryptor(SecretKeySpec(key, AlgorithmUtil.AES))
        }

        fun from(secretKey: ByteArray): AesCbcPkcs5Encryptor {
            return AesCbcPkcs5Encryptor(SecretKeySpec(secretKey, AlgorithmUtil.AES))
        }

        /**
         * Predicts the ciphertext length with the IV not counted. Padding fills up to the next
         * 16-byte block and adds a whole block when the input is already aligned, so 0 gives 16
         * and 33 gives 48.
         */
        fun getExpectedPaddedSize(size: Long): Long {
            val modded = size % 16
            return size + (16 - modded)
        }
    }

    override fun encryptPayload(payload: ByteArray): AESEncryptionData {
        val iv = createInitializationVector(16)

        val encryptedValue = performAESEncryption(payload, this.secretKey, iv)

        return AESEncryptionData(encryptedValue, iv)
    }

    override fun encryptPayload(payload: InputStream): AESInputStreamData {
        val iv = createInitializationVector(16)

        val encryptionStream = performAESEncryption(payload, this.secretKey, iv)

        return AESInputStreamData(encryptionStream, iv)
    }

    override fun decryptPayload(encryption: AESEncryptionData): ByteArray =
        performAESDecryption(encryption.value, this.secretKey, encryption.iv)

    override fun decryptPayload(encryption: AESInputStreamData): InputStream =
        performAESDecryption(encryption.value, this.secretKey, encryption.iv)

    private fun performAESEncryption(payload: ByteArray, secretKey: SecretKey, iv: ByteArray): ByteArray {
        val cipher: Cipher = Cipher.getInstance(AlgorithmUtil.AES_CBC_PKCS5_ALGORITHM)
        val ivParameterSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)

        return cipher.doFinal(payload)
    }

    private fun performAESEncryption(payload: InputStream, secretKey: SecretKey, iv: ByteArray): InputStream {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_CBC_PKCS5_ALGORITHM)
        val ivParameterSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)

        // The returned stream encrypts lazily as it is read, and closing it closes the payload
        // stream.
        return CipherInputStream(payload, cipher)
    }

    private fun performAESDecryption(cipherText: ByteArray, secretKey: SecretKey, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_CBC_PKCS5_ALGORITHM)
        val ivParameterSpec = IvParameterSpec(iv)

        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)

        // doFinal strips the padding and throws BadPaddingException if the decrypted last block
        // does not end in valid padding.
        return cipher.doFinal(cipherText)
    }

    private fun performAESDecryption(payload: InputStream, secretKey: SecretKey, iv: ByteArray): InputStream {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_CBC_PKCS5_ALGORITHM)
        val ivParameterSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)

        return CipherInputStream(payload, cipher)
    }
}
