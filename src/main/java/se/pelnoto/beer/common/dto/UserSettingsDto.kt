/*
 * Holds two optional ints, history and version, each null unless given.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsDto(
        val history: Int? = null,
        val version: Int? = null
)
