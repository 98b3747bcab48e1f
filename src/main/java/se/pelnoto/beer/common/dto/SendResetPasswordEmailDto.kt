/*
 * Request body carrying an email address and a request type that defaults to "PASSWORD_RESET".
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendResetPasswordEmailDto(
    val email: String,
    val requestType: String = "PASSWORD_RESET",
)
