/*
 * Converts inbox and outbox chat records into InMessage and OutMessage, never marked as sending;
 * friendId takes the sender for inbox records and the recipient for outbox.
 */
package app.feed

import se.pelnoto.beer.app.chat.InboxMessage
import se.pelnoto.beer.app.chat.OutboxMessage

fun InboxMessage.toInMessage() = InMessage(
    isSendingInProgress = false,
    messageContent = MessageContent(id, fromId, sentTime, message, answerOptions, answerTime, answer)
)

fun OutboxMessage.toOutMessage() = OutMessage(
    isSendingInProgress = false,
    messageContent = MessageContent(
        id,
        toId,
        sentTime,
        message,
        answerOptions,
        answerTime,
        answer
    )
)
