/*
 * Turns NetworkResponse results into Outcome values: a success carries the body or a caller-given
 * value, and every other case goes through toFailure.
 */
package app.network

import app.analytics.Outcome
import com.haroldadmin.cnradapter.NetworkResponse

fun <T : Any, U : Any> NetworkResponse<T, U>.toResult(): Outcome<T> {
    return if (this is NetworkResponse.Success) {
        Outcome.Success(body)
    } else {
        this.toFailure()
    }
}

/**
 * Runs [block] with the body of a Success and returns this response as it is, for chaining.
 */
inline fun <T : Any, U : Any> NetworkResponse<T, U>.onSuccess(block: (T) -> Unit): NetworkResponse<T, U> {
    if (this is NetworkResponse.Success) block(body)
    return this
}

fun <T : Any, U : Any, V> NetworkResponse<T, U>.toResultWithData(data: V): Outcome<V> {
    return if (this is NetworkResponse.Success) {
        Outcome.Success(data)
    } else {
        this.toFailure()
    }
}

/**
 * Throws on Success, so it only suits responses already known to have failed. Codes 400, 401, 404
 * and 409 get their own failure, and any other code, e.g. 503, becomes CodedError(503, the
 * response's text).
 */
fun <T : Any, U : Any> NetworkResponse<T, U>.toFailure(): Outcome.Failure {
    return when (this) {
        is NetworkResponse.Success -> throw IllegalArgumentException("Success is not an error")
        is NetworkResponse.ServerError -> {
            when (code) {
                404 -> Outcome.Failure.NotFound
                401 -> Outcome.Failure.Unauthorized
                409 -> Outcome.Failure.AlreadyExists
                400 -> Outcome.Failure.BadRequest
                else -> Outcome.Failure.CodedError(code, toString())
            }
        }
        is NetworkResponse.NetworkError -> {
            // Connection-level failures keep the exception's message, while unexpected errors keep
            // the response's text.
            Outcome.Failure.UnknownError(error.localizedMessage ?: "Unknown error")
        }
        is NetworkResponse.UnknownError -> {
            Outcome.Failure.ExceptionError(toString())
        }
    }
}
