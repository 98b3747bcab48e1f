/*
 * Holds an Int device and a pushId string, both non-null.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushRegisterDto(
    val device: Int,
    val pushId: String,
)
