/*
 * Holds a user's id, username and name, all of them required in JSON.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PublicUserInfoDto(
    val id: Int,
    val username: String,
    val name: String
)
