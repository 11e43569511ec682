package org.elverel.lib.ktor.client.plugins

import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.get
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import java.time.Instant
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class BearerAuthPluginTest {
    /**
     * Records every Authorization header the mock server sees and counts refreshes. status picks
     * each response from that header.
     */
    private class Session(
        var token: String?,
        withRefresh: Boolean = true,
        status: (String?) -> HttpStatusCode = { HttpStatusCode.OK },
    ) {
        val seen = mutableListOf<String?>()
        var refreshes = 0
        private val client = HttpClient(MockEngine { request ->
            val authorization = request.headers[HttpHeaders.Authorization]
            seen += authorization
            respond("", status(authorization))
        }) {
            install(BearerAuthPlugin) {
                authorizeRequest = { token }
                // A refresh swaps the token to "fresh", and authorizeRequest reads the new value
                // on later sends.
                if (withRefresh) refreshToken = { refreshes++; token = "fresh" }
            }
        }

        fun send() = runBlocking { client.get("/").status }
    }

    /**
     * The signature is not valid, so the plugin must judge expiry from the exp claim in the
     * payload alone.
     */
    private fun jwt(exp: Long): String = listOf("""{"alg":"none"}""", """{"sub":"ann","exp":$exp}""")
        .joinToString(".", postfix = ".signature") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }

    @Test
    fun `sends the token, refreshing an expired JWT first`() {
        val now = Instant.now().epochSecond
        // This token expired ten minutes ago, so the refresh runs before sending and only the
        // fresh token goes out.
        val expired = Session(jwt(now - 600)).apply { send() }
        assertEquals(listOf<String?>("Bearer fresh"), expired.seen)
        assertEquals(1, expired.refreshes)

        // A token ten minutes from expiry, a non-JWT token and no token are all sent as they are,
        // with no refresh. A null token sends no Authorization header.
        for (token in listOf(jwt(now + 600), "opaque", null)) {
            val session = Session(token).apply { send() }
            assertEquals(listOf(token?.let { "Bearer $it" }), session.seen)
            assertEquals(0, session.refreshes)
        }
    }

    @Test
    fun `a 401 refreshes once and retries once`() {
        val recovered = Session("stale") { if (it == "Bearer fresh") HttpStatusCode.OK else HttpStatusCode.Unauthorized }
        assertEquals(HttpStatusCode.OK, recovered.send())
        assertEquals(listOf<String?>("Bearer stale", "Bearer fresh"), recovered.seen)

        val refused = Session("stale") { HttpStatusCode.Unauthorized }
        assertEquals(HttpStatusCode.Unauthorized, refused.send())
        // After one refresh and one retry, a second 401 is returned as it is, with no further
        // refresh.
        assertEquals(listOf<String?>("Bearer stale", "Bearer fresh"), refused.seen)
        assertEquals(1, refused.refreshes)

        val noRefresh = Session("stale", withRefresh = false) { HttpStatusCode.Unauthorized }
        assertEquals(HttpStatusCode.Unauthorized, noRefresh.send())
        // With no refreshToken set, a 401 is returned without a retry.
        assertEquals(listOf<String?>("Bearer stale"), noRefresh.seen)

        // A failed refresh reaches its caller and leaves later requests free to refresh again.
        val offline = HttpClient(MockEngine { respond("", HttpStatusCode.Unauthorized) }) {
            install(BearerAuthPlugin) { authorizeRequest = { "stale" }; refreshToken = { error("offline") } }
        }
        repeat(2) {
            // The second pass must reach the refresh again and fail the same way. withTimeout
            // turns a stuck call into a test failure instead of a hang.
            val failure = assertFailsWith<IllegalStateException> { runBlocking { withTimeout(5_000) { offline.get("/") } } }
            assertEquals("offline", failure.message)
        }
    }
}
