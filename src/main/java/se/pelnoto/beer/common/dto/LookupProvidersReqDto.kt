/*
 * Request body with a required identifier and a defaulted continueUri, serialized through Moshi.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LookupProvidersReqDto(
    val identifier: String,
    val continueUri: String = "http://localhost:8080/app"
)
