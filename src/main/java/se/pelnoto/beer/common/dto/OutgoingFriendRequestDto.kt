/*
 * An outgoing friend request entry; only username may be null.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OutgoingFriendRequestDto(
    val id: Int,
    val name: String,
    val username: String?,
    val email: String
)
