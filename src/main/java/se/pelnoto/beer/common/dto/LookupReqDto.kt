/*
 * Request carrying a single required idToken string, annotated for Moshi serialization.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LookupReqDto(
    val idToken: String
)
