package org.elverel.lib.ktor.auth

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.auth.Authentication
import io.ktor.server.auth.jwt.JWTPrincipal
import io.ktor.server.auth.principal
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.testing.testApplication
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import kotlin.test.Test
import kotlin.test.assertEquals
import stubs.JwksIssuer

class JWTAuthTest {
  private val keys = rsaKeyPair()
  /**
   * A second pair signs tokens that the configured public key must reject.
   */
  private val otherKeys = rsaKeyPair()

  @Test
  fun `known key protects routes`() = testApplication {
    val credentials = object : JWTCredentials {
      override val publicKey = keys.public as RSAPublicKey
      // Verifying tokens needs only the public key.
      override val privateKey: RSAPrivateKey? = null
      override val issuer = "https://issuer.test"
      override val audience = "api"
      override val realm = "test"
    }
    application {
      installAuth(credentials)
      nameRoute()
    }

    val ok = client.get("/name") { bearerAuth(token(keys, credentials.issuer)) }
    assertEquals(HttpStatusCode.OK, ok.status)
    assertEquals("ann", ok.bodyAsText())
    // Requests with no token, another audience or another signing key must all get 401.
    assertEquals(HttpStatusCode.Unauthorized, client.get("/name").status)
    val otherAudience = token(keys, credentials.issuer, audience = "other")
    assertEquals(HttpStatusCode.Unauthorized, client.get("/name") { bearerAuth(otherAudience) }.status)
    val otherKey = token(otherKeys, credentials.issuer)
    assertEquals(HttpStatusCode.Unauthorized, client.get("/name") { bearerAuth(otherKey) }.status)
  }

  @Test
  fun `issuer's published keys protect routes`() = testApplication {
    JwksIssuer(keys.public as RSAPublicKey, "key-1").use { issuer ->
      application {
        // Only the issuer URL is given here, so the verification key has to come from what the
        // issuer publishes.
        install(Authentication) { installJwtAuth(issuer.url, "test", "api") }
        nameRoute()
      }

      assertEquals(HttpStatusCode.OK, client.get("/name") { bearerAuth(token(keys, issuer.url)) }.status)
      // This token carries the published key id but is signed by a key the issuer does not
      // publish, so it must be refused.
      val otherKey = token(otherKeys, issuer.url)
      assertEquals(HttpStatusCode.Unauthorized, client.get("/name") { bearerAuth(otherKey) }.status)
    }
  }

  private fun Application.nameRoute() = routing {
    authenticateWithJwt {
      get("/name") { call.respondText(call.principal<JWTPrincipal>()!!.payload.getClaim("name").asString()) }
    }
  }

  /**
   * Key id key-1 matches the id JwksIssuer publishes, so the published key can be found for this
   * token.
   */
  private fun token(keyPair: KeyPair, issuer: String, audience: String = "api"): String =
      JWT.create().withKeyId("key-1").withIssuer(issuer).withAudience(audience).withClaim("name", "ann")
          .sign(Algorithm.RSA256(keyPair.public as RSAPublicKey, keyPair.private as RSAPrivateKey))

  private fun rsaKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
}
