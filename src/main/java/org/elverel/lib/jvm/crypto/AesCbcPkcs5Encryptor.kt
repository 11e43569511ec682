/*
 * Encrypts and decrypts byte arrays or streams with AES in CBC mode with PKCS5 padding, all under
 * one fixed key. Each encrypt call draws a fresh random 16-byte IV and returns it beside the
 * ciphertext, and decryption needs that same IV and key. The public overloads hand off to private
 * helpers that build a new Cipher for every call, so no cipher state is shared between calls.
 * Stream variants wrap the input in a CipherInputStream, so the work only happens as the caller
 * reads.
 */
package org.elverel.lib.jvm.crypto

import java.io.InputStream
import java.util.Base64

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesCbcPkcs5Encryptor(private val secretKey: SecretKey) : Encryptor {

    override fun encryptPayload(payload: ByteArray): AESEncryptionData { // encrypt with AES/CBC/PKCS5Padding
        // 16 bytes matches the AES block size, which is the IV length CBC requires.
        val iv = createInitializationVector(16)
        val encryptedValue = performAESEncryption(
                payload,
                secretKey,
                iv)
        return AESEncryptionData(encryptedValue, iv)
    }

    override fun encryptPayload(payload: InputStream): AESInputStreamData {
        val iv = createInitializationVector(16)
        val encryptionStream = performAESEncryption(
                payload,
                secretKey,
                iv)

        // Nothing has been encrypted yet; the caller must read this stream and close it.
        return AESInputStreamData(encryptionStream, iv)
    }

    override fun decryptPayload(encryption: AESEncryptionData): ByteArray {
        return performAESDecryption(
                encryption.value,
                secretKey,
                encryption.iv

        )
    }

    override fun decryptPayload(encryption: AESInputStreamData): InputStream {
        return performAESDecryption(
                encryption.value,
                secretKey,
                encryption.iv

        )
    }

    companion object {

        /**
         * Decodes standard Base64; the key length is only checked later, when a cipher is
         * initialised.
         */
        fun fromBase64(secretKey: String): AesCbcPkcs5Encryptor {
            val key = Base64.getDecoder().decode(secretKey)
            return AesCbcPkcs5Encryptor(SecretKeySpec(key, AlgorithmUtil.AES))
        }

        fun from(secretKey: ByteArray): AesCbcPkcs5Encryptor {
            return AesCbcPkcs5Encryptor(SecretKeySpec(secretKey, AlgorithmUtil.AES))
        }

        /**
         * This is the PKCS5 output size: a whole 16-byte block is added when size is already a
         * multiple of 16. For example, 20 gives 20+12=32 and 32 gives 48.
         */
        fun getExpectedPaddedSize(size: Long): Long {
            val modded = size % 16L
            return size + (16L - modded)
        }

    }

    private fun performAESEncryption(payload: ByteArray, secretKey: SecretKey, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_CBC_PKCS5_ALGORITHM)
        val ivParameterSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)
        return cipher.doFinal(payload)
    }

    private fun performAESEncryption(payload: InputStream, secretKey: SecretKey, iv: ByteArray): InputStream {
        val cipher = Cipher.getInstance(AlgorithmUtil.AES_CBC_PKCS5_ALGORITHM)
        val ivParameterSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)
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

}
