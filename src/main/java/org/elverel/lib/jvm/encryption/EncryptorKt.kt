/*
 * Makes random IVs of a requested length, filled from a new SecureRandom.
 */
@file:JvmName("EncryptorKt")

package org.elverel.lib.jvm.encryption

import java.security.SecureRandom

internal fun createInitializationVector(size: Int): ByteArray {
    val iv = ByteArray(size)
    val random = SecureRandom()
    random.nextBytes(iv)
    return iv
}
