/*
 * Request body wrapping a single required string field named data.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetStringDataReq (
    val data: String
)
