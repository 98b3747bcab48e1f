/*
 * Models chat messages as a sealed hierarchy split by direction, each wrapping one shared
 * MessageContent record.
 */
package app.feed

sealed class ChatMessage {
    abstract val messageContent: MessageContent
}

data class InMessage(
    val isSendingInProgress: Boolean = false,
    override val messageContent: MessageContent
) : ChatMessage()

data class OutMessage(
    val isSendingInProgress: Boolean = false,
    override val messageContent: MessageContent
) : ChatMessage()


/**
 * Holds the fields common to both directions; the three answer-related fields are nullable
 * independently of one another.
 */
data class MessageContent(
    val messageId: Int,
    val friendId: Int,
    val sentTime: org.joda.time.DateTime,
    val message: String,
    val answerOptions: List<String>?,
    val answerTime: org.joda.time.DateTime?,
    val answer: String?
)
