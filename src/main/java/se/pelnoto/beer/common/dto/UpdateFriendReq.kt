package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

/**
 * The alias the user gives a friend; required, as UpdateFriendReqJsonAdapter reads it.
 */
@JsonClass(generateAdapter = true)
data class UpdateFriendReq(
    val alias: String
)
