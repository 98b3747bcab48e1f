/*
 * Request body carrying an ID token and a request type that defaults to "VERIFY_EMAIL".
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendVerifyEmailReqDto(
    val idToken: String,
    val requestType: String = "VERIFY_EMAIL",
)
