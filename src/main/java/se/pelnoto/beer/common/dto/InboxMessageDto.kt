package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

/**
 * A chat message received from a friend (fromId); the mirror of OutboxMessageDto. The answer fields
 * default to null, so an unanswered message parses without them.
 */
@JsonClass(generateAdapter = true)
data class InboxMessageDto(
    val id: Int,
    val fromId: Int,
    val message: String,
    val sentTime: DateTime,

    val answer: String? = null,
    val answerTime: DateTime? = null,
    val answerOptions: List<String>? = null
)
