// Stand-in for NetworkResponseAdapter (com.haroldadmin.cnradapter, not served): the result type of
// the app's suspend Retrofit calls, written from its callers (app/network/UserApi.kt, VenueApi.kt,
// ResultMapping.kt and the repositories). NetworkResponseAdapterFactory (same package) produces it.
package com.haroldadmin.cnradapter

import okhttp3.Headers
import java.io.IOException

/**
 * Outcome of one HTTP call: [Success] for a 2xx answer, or one of the [Error] kinds.
 * S is the body type of a successful answer, E the body type of an error answer.
 */
sealed class NetworkResponse<S : Any, E : Any> {

    /** A 2xx answer. An empty body is only accepted when S is Unit. */
    data class Success<S : Any, E : Any>(
        val body: S,
        val code: Int,
        val headers: Headers? = null,
    ) : NetworkResponse<S, E>() {
        override fun toString() = "Success(body=$body, code=$code)"
    }

    /** Every answer that is not a [Success]; [error] describes what went wrong. */
    sealed class Error<S : Any, E : Any> : NetworkResponse<S, E>() {
        abstract val error: Throwable
    }

    /**
     * A non-2xx answer. [body] is the error body converted to E, or null when there was none or it
     * could not be converted.
     */
    data class ServerError<S : Any, E : Any>(
        val body: E?,
        val code: Int,
        val headers: Headers? = null,
    ) : Error<S, E>() {
        override val error: Throwable
            get() = IOException("Server answered HTTP $code")

        override fun toString() = "ServerError(body=$body, code=$code)"
    }

    /** The call failed on the way (no connection, timeout, broken stream...). */
    data class NetworkError<S : Any, E : Any>(
        override val error: IOException,
    ) : Error<S, E>()

    /** Anything else: a body that could not be read or converted, or an unexpected exception. */
    data class UnknownError<S : Any, E : Any>(
        override val error: Throwable,
        val code: Int? = null,
    ) : Error<S, E>()
}
