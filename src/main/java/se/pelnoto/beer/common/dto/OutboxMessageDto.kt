/*
 * A message sent to a recipient; the answer fields are optional and default to null when omitted.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class OutboxMessageDto(
    val id: Int,
    val toId: Int,
    val message: String,
    val sentTime: DateTime,

    val answer: String? = null,
    val answerTime: DateTime? = null,
    val answerOptions: List<String>? = null
)
