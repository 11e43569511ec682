/*
 * Generates random 256-bit AES keys from the JCE KeyGenerator, seeded by a new SecureRandom. Its
 * two string constants are deprecated at error level, so Kotlin references to them no longer
 * compile.
 */
package org.elverel.lib.jvm.encryption

import java.security.SecureRandom
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

@Deprecated(message = "use elverel-commons-crypto")
object EncryptionUtils {
    @Deprecated(message = "Don't use directly", level = DeprecationLevel.ERROR)
    const val AES = "AES"

    @Deprecated(message = "Don't use directly", level = DeprecationLevel.ERROR)
    const val AES_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding"

    fun createAESKey(): SecretKey {
        val keyGenerator: KeyGenerator = KeyGenerator.getInstance(AlgorithmUtil.AES)
        keyGenerator.init(256, SecureRandom())
        return keyGenerator.generateKey()
    }
}
