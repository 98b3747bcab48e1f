/*
 * Request body with one required idToken string.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeleteReqDto(
    val idToken: String
)
