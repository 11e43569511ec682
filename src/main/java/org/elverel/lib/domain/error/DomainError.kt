package org.elverel.lib.domain.error

abstract class DomainError(
    val internalMessage: String? = null,
    val externalMessage: String? = null,
    val rootException: Throwable? = null,
    val errorType: DomainErrorType? = null
) {
    /**
     * Builds key=value lines (one per line) describing this error:
     * its type, the internal message if any and the root exception's stack trace if any.
     *
     * @example:
     *   error_type=InternalServerError
     *   message=Unable to address
     *   stack_trace=...
     *
     */
    fun debugInformation(): String {
        val debugInfo = StringBuilder()

        // Names the concrete subclass, not errorType; an anonymous subclass has no simple name and
        // prints null.
        debugInfo.append("error_type=${this::class.simpleName}").append("\n")

        internalMessage?.let { info ->
            debugInfo.append("message=$info").append("\n")
        }

        rootException?.let {
            // The stack trace spans several lines, so this entry is multi-line.
            debugInfo.append("stack_trace=${it.stackTraceToString()}").append("\n")
        }

        return debugInfo.toString()
    }
}
