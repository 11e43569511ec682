/*
 * Defines a closed set of five singleton error categories that a DomainError can optionally carry
 * as its errorType.
 */
package org.elverel.lib.domain.error

sealed interface DomainErrorType {
    data object Unauthenticated: DomainErrorType
    data object UnAuthorized: DomainErrorType
    data object NotFound: DomainErrorType
    data object InternalError: DomainErrorType
    data object InvalidRequest: DomainErrorType
}
