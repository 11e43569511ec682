/*
 * Holds a nullable expiry number that kotlinx.serialization can encode and decode.
 */
package org.elverel.lib.ktor.client.plugins

import kotlinx.serialization.Serializable

/**
 * exp is null when the decoded input has null for it.
 */
@Serializable
data class JwtToken(val exp: Long?)
