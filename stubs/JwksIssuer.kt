// Stand-in for a real JWT issuer, which can't be had here: a small HTTP server on localhost that
// publishes one RSA public key at /.well-known/jwks.json, as an issuer publishes its signing keys.
package stubs

import com.sun.net.httpserver.HttpServer
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.interfaces.RSAPublicKey
import java.util.Base64

class JwksIssuer(publicKey: RSAPublicKey, keyId: String) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://localhost:${server.address.port}"

    init {
        val jwk = """{"kty":"RSA","kid":"$keyId","use":"sig","alg":"RS256",""" +
            """"n":"${base64Url(publicKey.modulus)}","e":"${base64Url(publicKey.publicExponent)}"}"""
        val body = """{"keys":[$jwk]}""".toByteArray()
        server.createContext("/.well-known/jwks.json") { exchange ->
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    // A JWK holds the number's unsigned big-endian bytes, so the sign byte is dropped.
    private fun base64Url(number: BigInteger): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(number.toByteArray().dropWhile { it == 0.toByte() }.toByteArray())
}
