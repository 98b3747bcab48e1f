/*
 * Holds a reported position as longitude, latitude and an accuracy value, all non-null Doubles.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationReqDto(val longitude: Double, val latitude: Double, val accuracy: Double)
