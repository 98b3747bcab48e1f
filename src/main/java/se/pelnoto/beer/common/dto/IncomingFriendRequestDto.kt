package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

/**
 * A friend request sent to the user: OutgoingFriendRequestDto's fields plus dismissed. username is
 * the only nullable field.
 */
@JsonClass(generateAdapter = true)
data class IncomingFriendRequestDto(
    val id: Int,
    val email: String,
    val name: String,
    val username: String?,
    val dismissed: Int
)
