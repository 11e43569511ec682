package org.elverel.lib.ktor

import io.ktor.server.application.Application
import io.ktor.server.config.MapApplicationConfig
import io.ktor.server.testing.testApplication
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class ConfigProviderTest {
    class AppSettings(application: Application) : ConfigProvider(application) {
        fun setting(name: String) = getConfig(name)
        fun variable(name: String) = getEnvVar(name)
        /**
         * This text becomes the prefix of every missing-key error, as "Missing app setting:
         * <key>".
         */
        override fun getErrorMessage() = "Missing app setting"
    }

    @Test
    fun `required settings are read or fail naming the key`() = testApplication {
        environment { config = MapApplicationConfig("db.uri" to "postgresql://db/app") }
        lateinit var settings: AppSettings
        application { settings = AppSettings(this) }
        // Starting the application runs the application block, so settings is set before it is
        // read below.
        startApplication()

        assertEquals("postgresql://db/app", settings.setting("db.uri"))
        // PATH is taken to be set wherever the tests run.
        assertEquals(System.getenv("PATH"), settings.variable("PATH"))
        val missingKey = assertFailsWith<IllegalStateException> { settings.setting("db.missing") }
        assertEquals("Missing app setting: db.missing", missingKey.message)
        // A missing environment variable fails just like a missing config key, with the same
        // message format.
        val missingVariable = assertFailsWith<IllegalStateException> { settings.variable("NO_SUCH_VARIABLE_42") }
        assertEquals("Missing app setting: NO_SUCH_VARIABLE_42", missingVariable.message)
    }
}
