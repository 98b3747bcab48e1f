package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

/**
 * message is required, as ReplyChatReqJsonAdapter reads it.
 */
@JsonClass(generateAdapter = true)
data class ReplyChatReq(
    val message: String
)
