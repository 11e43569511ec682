/*
 * Supplies the RSA keys, issuer, audience and realm that installAuth uses to verify tokens.
 */
package org.elverel.lib.ktor.auth

import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey

interface JWTCredentials {
    val publicKey: RSAPublicKey
    val privateKey: RSAPrivateKey?
    val issuer: String
    val audience: String
    val realm: String
}
