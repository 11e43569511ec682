package org.elverel.lib.jvm.crypto

/**
 * Transformation strings for Cipher.getInstance; AesCbcPkcs5Encryptor uses the same CBC string as
 * a literal.
 */
object AlgorithmUtil {

    const val AES = "AES"
    const val AES_GCM_ALGORITHM = "$AES/GCM/NoPadding"
    const val AES_CBC_PKCS5_ALGORITHM = "$AES/CBC/PKCS5Padding"

}
