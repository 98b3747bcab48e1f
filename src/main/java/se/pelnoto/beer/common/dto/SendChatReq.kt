/*
 * Request with an Int to, a message string and a nullable answerOptions list.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendChatReq(
    val to: Int,
    val message: String,
    val answerOptions: List<String>?
)
