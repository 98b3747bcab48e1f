package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

/**
 * The error body of the identity REST API, `{"error": {"message": CODE, ...}}`; callers read only
 * error.message (a code such as EMAIL_EXISTS).
 */
@JsonClass(generateAdapter = true)
data class ErrorResponse(
    val error: Error? = null
) {
    data class Error(
        val message: String? = null
    )
}
