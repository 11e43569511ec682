/*
 * Registers a Ktor JWT authenticator under the name auth-jwt, either with locally held RSA keys or
 * with keys fetched from the issuer's JWK set. Both installers use the same name, so
 * authenticateWithJwt protects routes with whichever one was configured.
 */
package org.elverel.lib.ktor.auth

import com.auth0.jwk.JwkProviderBuilder
import com.auth0.jwt.algorithms.Algorithm
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.auth.Authentication
import io.ktor.server.auth.AuthenticationConfig
import io.ktor.server.auth.authenticate
import io.ktor.server.auth.jwt.JWTPrincipal
import io.ktor.server.auth.jwt.jwt
import io.ktor.server.routing.Route
import io.ktor.server.routing.Routing
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.time.toJavaDuration

const val JWT_AUTH = "auth-jwt"
fun Routing.authenticateWithJwt(build: Route.() -> Unit) {
  authenticate(JWT_AUTH, build = build)
}

fun Application.installAuth(jwtCredentialsProvider: JWTCredentials) {
  install(Authentication) {
    jwt(JWT_AUTH) {
      realm = jwtCredentialsProvider.realm
      verifier(
          jwtCredentialsProvider.issuer,
          jwtCredentialsProvider.audience,
          Algorithm.RSA256(jwtCredentialsProvider.publicKey, jwtCredentialsProvider.privateKey)
      ) {
        // Allows three seconds of clock skew when checking the token's time claims.
        acceptLeeway(3)
      }
      // Returning null makes Ktor reject the request; a principal is produced only when the issuer
      // matches exactly and the configured audience is among the token's audiences.
      validate { credential ->
        if (
            credential.issuer == jwtCredentialsProvider.issuer &&
                credential.audience.contains(jwtCredentialsProvider.audience)
        ) JWTPrincipal(credential.payload) else null
      }
    }
  }
}

fun AuthenticationConfig.installJwtAuth(issuer: String, realm: String, audience: String) {
  // Keeps up to 10 keys for 12 hours and allows at most 10 key fetches per minute, which limits
  // remote requests.
  val jwkProvider =
      JwkProviderBuilder(issuer)
          .cached(10, 12.toDuration(DurationUnit.HOURS).toJavaDuration())
          .rateLimited(10, 1, TimeUnit.MINUTES)
          .build()

  jwt(JWT_AUTH) {
    this.realm = realm
    verifier(jwkProvider, issuer) { acceptLeeway(3L) }
    // Applies the same issuer and audience check as installAuth, using this function's parameters.
    validate { credential ->
      if (
          credential.issuer == issuer &&
              credential.audience.contains(audience)
      ) JWTPrincipal(credential.payload) else null
    }
  }
}
