/*
 * Fills a buffer of the requested size with SecureRandom bytes for use as an IV.
 */
@file:JvmName("EncryptorKt")

package org.elverel.lib.jvm.crypto

import java.security.SecureRandom

fun createInitializationVector(size: Int): ByteArray {
    val iv = ByteArray(size)
    val secureRandom = SecureRandom()
    secureRandom.nextBytes(iv)
    return iv
}
