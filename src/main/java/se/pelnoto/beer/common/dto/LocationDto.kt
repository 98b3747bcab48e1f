/*
 * Holds a position as longitude and latitude, each a non-null Double.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationDto(val longitude: Double, val latitude: Double)
