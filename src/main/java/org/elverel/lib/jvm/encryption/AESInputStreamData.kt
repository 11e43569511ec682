/*
 * Pairs a cipher-wrapped stream with the IV used to produce it.
 */
package org.elverel.lib.jvm.encryption

import java.io.InputStream

@Deprecated(message = "use elverel-common crypto")
class AESInputStreamData(
    val value: InputStream,
    val iv: ByteArray
)
