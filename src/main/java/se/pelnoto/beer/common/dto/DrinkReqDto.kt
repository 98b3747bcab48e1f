/*
 * Drink request body. location and venueId default to null when the JSON has no key for them.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DrinkReqDto(
    val drinkStatus: Int,
    val durationMinutes: Int,
    val location: LocationReqDto? = null,
    val drinkName: String,
    val venueId: Int? = null
)
