/*
 * Shared JCE algorithm names used by the encryptors and the key generator.
 */
package org.elverel.lib.jvm.encryption

internal object AlgorithmUtil {
    const val AES = "AES"

    const val AES_CBC_PKCS5_ALGORITHM = "AES/CBC/PKCS5Padding"
    const val AES_GCM_ALGORITHM = "AES/GCM/NoPadding"
}
