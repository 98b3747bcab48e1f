/*
 * Sign-in request body with a post body and defaults for credential flags and request URI.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SignInFbReqDto(
    val postBody: String,
    val returnIdpCredential: Boolean = true,
    val returnSecureToken: Boolean = true,
    val requestUri: String = "http://localhost",
)
