/*
 * Describes a user in JSON form; @Json renames startTime to statusTime and lastGlassType to
 * status, and nullable fields may be left out.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class UserDto(
        val id: Int,
        val email: String, val name: String?, val username: String?,
        @Json(name = "statusTime") val startTime: DateTime?,
        val endTime: DateTime?,
        @Json(name = "status") val lastGlassType: Int,
        val pushId: String?,
        val customDrink: String?
)
