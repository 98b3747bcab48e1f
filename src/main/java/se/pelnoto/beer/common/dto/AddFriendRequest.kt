/*
 * Request body with an optional email and username and a required name.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddFriendRequest(
    val email: String?,
    val username: String?,
    val name: String
)
