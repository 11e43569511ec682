/*
 * Encrypts and decrypts byte arrays and streams with AES in CBC mode with PKCS5 padding, under one
 * key decoded from Base64 at construction. Each encrypt call draws a fresh random 16-byte IV,
 * builds a new Cipher, and returns the result paired with that IV in a nested holder. The decrypt
 * methods take that holder back, so the IV must travel with the ciphertext. The class is
 * deprecated at error level, so Kotlin code that references it no longer compiles, and
 * AesCbcPkcs5Encryptor does the same work.
 */
package org.elverel.lib.jvm.encryption

import java.io.InputStream
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@Deprecated(
    message = "Use AesCbcPkcs5Encryptor instead",
    level = DeprecationLevel.ERROR,
    replaceWith = ReplaceWith("AesCbcPkcs5Encryptor")
)
class AESManager(keyStr: String) {
    private val secretKey: SecretKey

    init {
        // Base64 decoding throws IllegalArgumentException on malformed input, and the key length
        // is not checked here, so a length AES rejects fails only at the first Cipher.init.
        val key = Base64.getDecoder().decode(keyStr)
        this.secretKey = SecretKeySpec(key, AlgorithmUtil.AES)
    }

    fun encryptPayload(payload: ByteArray): AESEncryption {
        val iv = createInitializationVector()

        val encryptedValue = performAESEncryption(payload, this.secretKey, iv)

        return AESEncryption(encryptedValue, iv)
    }

    fun encryptPayload(payload: InputStream): AESInputStream {
        val iv = createInitializationVector()

        val encryptionStream = performAESEncryption(payload, this.secretKey, iv)

        return AESInputStream(encryptionStream, iv)
    }

    fun decryptPayload(encryption: AESEncryption): ByteArray =
        performAESDecryption(encryption.value, this.secretKey, encryption.iv)

    fun decryptPayload(encryption: AESInputStream): InputStream =
        performAESDecryption(encryption.value, this.secretKey, encryption.iv)

    private fun createInitializationVector(): ByteArray {
        val iv = ByteArray(16)
        val random = SecureRandom()
        random.nextBytes(iv)
        return iv
    }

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

        // Nothing is encrypted yet: bytes are encrypted as the caller reads the returned stream,
        // and closing it also closes the payload stream.
        return CipherInputStream(payload, cipher)
    }

    private fun performAESDecryption(cipherText: ByteArray, secretKey: SecretKey, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_CBC_PKCS5_ALGORITHM)
        val ivParameterSpec = IvParameterSpec(iv)

        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)

        return cipher.doFinal(cipherText)
    }

    private fun performAESDecryption(payload: InputStream, secretKey: SecretKey, iv: ByteArray): InputStream {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_CBC_PKCS5_ALGORITHM)
        val ivParameterSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)

        return CipherInputStream(payload, cipher)
    }

    class AESEncryption(val value: ByteArray, val iv: ByteArray)
    class AESInputStream(val value: InputStream, val iv: ByteArray)

    companion object {
        /**
         * Ciphertext length for a plaintext of size bytes, with the IV not counted: PKCS5 always
         * adds 1 to 16 bytes, so 20 becomes 32 and 32 becomes 48.
         */
        fun getExpectedPaddedSize(size: Long): Long {
            val modded = size % 16
            return size + (16 - modded)
        }
    }
}
