/*
 * Generates a new random 256-bit AES key from the platform KeyGenerator seeded with SecureRandom;
 * each call yields a different key.
 */
package org.elverel.lib.jvm.crypto

import java.security.SecureRandom

import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

object EncryptionUtils {


    fun createAESKey(): SecretKey {
        val keyGenerator = KeyGenerator.getInstance(AlgorithmUtil.AES)
        keyGenerator.init(256, SecureRandom())
        return keyGenerator.generateKey() //todo use fixed key for tests?
    }

}
