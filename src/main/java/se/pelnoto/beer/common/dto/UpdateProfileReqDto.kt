/*
 * Request body with an ID token and a display name; returnSecureToken defaults to true.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateProfileReqDto(
    val idToken: String,
    val displayName: String,
    val returnSecureToken: Boolean = true
)
