/*
 * Builds the mode strings from AES with templates, so they stay consistent.
 */
package org.elverel.lib.jvm.crypto

/**
 * Transformation strings for Cipher.getInstance.
 */
object AlgorithmUtil {

    const val AES = "AES"
    const val AES_GCM_ALGORITHM = "$AES/GCM/NoPadding"
    const val AES_CBC_PKCS5_ALGORITHM = "$AES/CBC/PKCS5Padding"

}
