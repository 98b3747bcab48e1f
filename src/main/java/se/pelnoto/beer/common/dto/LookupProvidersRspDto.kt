/*
 * Response holding an optional list of provider strings, null when absent.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LookupProvidersRspDto(
    val allProviders: List<String>? = null
)
