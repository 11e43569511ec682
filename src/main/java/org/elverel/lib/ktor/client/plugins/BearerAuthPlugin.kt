/*
 * Adds bearer-token authorization to a Ktor HttpClient. A request-pipeline interceptor sets the
 * Authorization header from authorizeRequest, and an HttpSend interceptor retries a 401 response
 * once after a refresh. Concurrent refreshes share the CompletableDeferred held in
 * refreshDeferred, which is swapped by compare-and-set. authorizeRequest also refreshes ahead of
 * time when the token's exp claim has passed.
 */
package org.elverel.lib.ktor.client.plugins

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.util.AttributeKey
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.withContext

public class BearerAuthPlugin private constructor(private val config: Config) {

    /**
     * Holds the CompletableDeferred of the refresh in flight, or null when none runs; the field
     * updater below requires it to be volatile.
     */
    @Volatile
    private var refreshDeferred: Any? = null

    public class Config {
        public var authorizeRequest: () -> String? = { null }
        /**
         * When null, 401 responses are returned unchanged and expired tokens are still sent.
         */
        public var refreshToken: (suspend () -> Unit)? = null
    }

    public companion object Plugin : HttpClientPlugin<Config, BearerAuthPlugin> {
        // Marks a retried request so a second 401 is not retried again.
        private val AuthCircuitBreaker: AttributeKey<Unit> = AttributeKey("auth-circuit-breaker")

        override val key: AttributeKey<BearerAuthPlugin> = AttributeKey("AuthPlugin")
        override fun prepare(block: Config.() -> Unit): BearerAuthPlugin {
            val config = Config().apply(block)
            return BearerAuthPlugin(config)
        }

        override fun install(plugin: BearerAuthPlugin, scope: HttpClient) {
            scope.requestPipeline.intercept(HttpRequestPipeline.State) {
                context.setBearerAuthorizationHeader(plugin.authorizeRequest())
            }
            scope.plugin(HttpSend).intercept { context ->
                val call = execute(context)
                if (call.response.status != HttpStatusCode.Unauthorized) return@intercept call
                if (call.request.attributes.contains(AuthCircuitBreaker)) return@intercept call
                // A null result means no refresh is configured; a failed refresh throws out of the
                // interceptor instead of returning the call.
                plugin.refreshToken() ?: return@intercept call
                val newRequest = HttpRequestBuilder()
                newRequest.takeFrom(context)
                // setBearerAuthorizationHeader appends via header(), so without this removal the
                // retry would carry both the old and the new token.
                newRequest.headers.remove(HttpHeaders.Authorization)
                newRequest.setBearerAuthorizationHeader(plugin.authorizeRequest())
                newRequest.attributes.put(AuthCircuitBreaker, Unit)
                execute(newRequest)
            }
        }

        private val refreshDeferredUpdater: AtomicReferenceFieldUpdater<BearerAuthPlugin, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(
                BearerAuthPlugin::class.java, Any::class.java, "refreshDeferred",
            )
    }

    // Concurrent callers share a single in-flight refresh; returns null when no refresh is configured.
    internal suspend fun refreshToken(): Unit? {
        if (config.refreshToken == null) return null
        // A successful compare-and-set either installs a new deferred, which makes this caller the
        // refresher, or confirms that the seen deferred is still current, so the caller awaits it;
        // a lost race re-reads the field and loops.
        while (true) {
            val deferred = refreshDeferred as CompletableDeferred<Unit>?
            val newDeferred = deferred ?: CompletableDeferred()
            if (refreshDeferredUpdater.compareAndSet(this, deferred, newDeferred)) {
                if (deferred != null) {
                    return deferred.await()
                } else {
                    break
                }
            }
        }

        // Runs under NonCancellable so a cancelled caller cannot leave the shared deferred
        // uncompleted, which would hang every waiter; a failed refresh completes it with the failure.
        withContext(NonCancellable) {
            val result = runCatching { config.refreshToken!!() }
            (refreshDeferred as CompletableDeferred<Unit>).completeWith(result)
            // Cleared after completion so a later 401 starts a new refresh; waiters already hold
            // the completed deferred.
            refreshDeferred = null
            result.getOrThrow()
        }
        return Unit
    }

    internal suspend fun authorizeRequest(): String? {
        val deferred = refreshDeferred as CompletableDeferred<Unit>?
        if (deferred != null) {
            // Waits for the refresh in flight, rethrowing its failure, then reads the token it
            // produced.
            deferred.await()
            return config.authorizeRequest()
        }

        val token = config.authorizeRequest() ?: return null
        val payload = decodeClaims(token)
        // Tokens whose claims fail to decode are sent unchecked; isExpired uses <=, so exp 1000 at
        // epoch second 1000 counts as expired.
        return if (payload == null || !isExpired(payload)) {
            token
        } else {
            refreshToken()
            config.authorizeRequest()
        }
    }

}
