/*
 * Immutable history entry whose @JsonClass annotation lets Moshi find HistoryDtoJsonAdapter.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class HistoryDto(
	val id: Int,
	val drinkStatus: Int,
	val time: DateTime,
	val longitude: Double?,
	val latitude: Double?,
	val accuracy: Double?
)
