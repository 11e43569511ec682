package org.elverel.lib.domain.error

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DomainErrorTest {
    class AddressNotFound(internalMessage: String? = null, rootException: Throwable? = null) :
        DomainError(internalMessage, "Not found", rootException, DomainErrorType.NotFound)

    @Test
    fun `debug information lists type, message and stack trace`() {
        val lines = AddressNotFound("Unable to address", IllegalStateException("boom")).debugInformation()

        assertTrue(lines.startsWith("error_type=AddressNotFound\nmessage=Unable to address\n"))
        assertTrue(lines.contains("stack_trace=java.lang.IllegalStateException: boom\n"))
        assertEquals("error_type=AddressNotFound\n", AddressNotFound().debugInformation())
    }
}
