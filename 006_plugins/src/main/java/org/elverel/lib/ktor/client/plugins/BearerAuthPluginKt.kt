@file:JvmName("BearerAuthPluginKt")

package org.elverel.lib.ktor.client.plugins

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders

internal fun HttpRequestBuilder.setBearerAuthorizationHeader(token: String?) {
    // A null token adds no header, so the request goes out unauthenticated.
    if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
}
