/*
 * Holds one venue's fields as non-null values, which Moshi maps to and from JSON through a
 * generated adapter.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VenueDto(
    val id: Int,
    val name: String,
    val city: String,
    val country: String,
    val description: String,
    val modified: Long,
    val logo: String,
    val location: LocationDto,
    val enabled: Boolean
)
