package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

/**
 * The address a reset or verification email went to; required, as SendEmailRspDtoJsonAdapter reads it.
 */
@JsonClass(generateAdapter = true)
data class SendEmailRspDto(
    val email: String
)
