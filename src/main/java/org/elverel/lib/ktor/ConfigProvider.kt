/*
 * Reads required settings from the Ktor application config or the process environment, throwing
 * IllegalStateException with the subclass's message and the missing name when a value is absent.
 */
package org.elverel.lib.ktor

import io.ktor.server.application.Application

abstract class ConfigProvider(private val application: Application) {
    protected fun getConfig(name: String):String = application.environment.config.propertyOrNull(name)?.getString() ?: handleError(name)
    protected fun getEnvVar(name: String):String = System.getenv(name) ?: handleError(name)

    private fun handleError(credName: String):Nothing = throw IllegalStateException("${getErrorMessage()}: $credName")

    protected abstract fun getErrorMessage():String
}
