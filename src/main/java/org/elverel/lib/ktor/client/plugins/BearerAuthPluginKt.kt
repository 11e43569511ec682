@file:JvmName("BearerAuthPluginKt")

package org.elverel.lib.ktor.client.plugins

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import java.time.Instant
import java.util.Base64
import kotlinx.serialization.json.Json

internal fun HttpRequestBuilder.setBearerAuthorizationHeader(token: String?) {
    // A null token adds no header, so the request goes out unauthenticated.
    if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
}

private val claimsJson = Json { ignoreUnknownKeys = true }

/**
 * Decodes the claims part of a JWT; null when the token is no JWT or its claims lack an exp key.
 */
internal fun decodeClaims(token: String): JwtToken? = runCatching {
    val claims = Base64.getUrlDecoder().decode(token.split(".")[1]).decodeToString()
    claimsJson.decodeFromString<JwtToken>(claims)
}.getOrNull()

internal fun isExpired(payload: JwtToken): Boolean =
    payload.exp != null && payload.exp <= Instant.now().epochSecond
