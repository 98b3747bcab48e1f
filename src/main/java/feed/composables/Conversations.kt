/*
 * Renders a vertically scrolling feed with one card per conversation. Each card is headed by the
 * friend's display name and lists that conversation's messages oldest first. Every message becomes
 * two opposite bubbles: the message itself and, facing it, either its answer or the answer
 * options. Incoming messages offer their options as buttons that report a
 * FeedUiAction.ReplySelected through uiAction, while outgoing messages only list their options as
 * dimmed text. MessageWithTimeStamp fills each bubble with the text and a small formatted time.
 */
package feed.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.feed.Conversation
import app.feed.ChatMessage
import app.feed.InMessage
import app.feed.OutMessage
import app.util.formatShortTime

import chat.BubbleAlignment
import chat.ChatBubble

import org.joda.time.DateTime

/**
 * Entry point of the feed list; uiAction is passed down only to incoming messages, since only they
 * can be answered here.
 */
@Composable
fun Conversations(
    conversations: List<Conversation>,
    uiAction: (FeedUiAction) -> Unit
) {
    // Because this is a scrolling Column rather than a lazy list, every card and message is
    // composed at once, however long the list is.
    Column(
        Modifier.fillMaxWidth()
            .verticalScroll(rememberScrollState())
    ) {
        for (conversation in conversations) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .clip(RoundedCornerShape(16.dp)),
            ) {
                Column {
                    Text(
                        text = conversation.friend.displayName,
                        modifier = Modifier.padding(16.dp)
                    )
                    // The sort runs again on each recomposition; sortedWith is stable, so two
                    // messages with the same sentTime keep their order from the list.
                    val messages =
                        conversation.messages.sortedWith { o1, o2 -> compareValues(o1.messageContent.sentTime, o2.messageContent.sentTime) }
                    for (message in messages) {
                        // A message that is neither InMessage nor OutMessage draws nothing, not
                        // even an empty bubble.
                        when (message) {
                            is InMessage -> InConversation(message, uiAction)
                            is OutMessage -> OutConversation(message)
                            else -> {}
                        }
                    }
                }

            }
        }
    }
}


/**
 * Shows the user's own message on the END side and the friend's reply, or the options still open,
 * on the START side.
 */
@Composable
private fun ColumnScope.OutConversation(
    message: ChatMessage
) {
    ChatBubble(BubbleAlignment.END) {
        MessageWithTimeStamp(
            text = message.messageContent.message,
            timeStamp = message.messageContent.sentTime
        )
    }

    ChatBubble(BubbleAlignment.START) {
        val pending = message.messageContent.answer
        val pendingAt = message.messageContent.answerTime
        // The answer is shown once it has both text and time; otherwise the offered options are listed.
        if (pending != null && pendingAt != null) {
            MessageWithTimeStamp(text = pending, timeStamp = pendingAt)
        } else {
            Column(
                Modifier
                    .padding(8.dp)
            ) {
                // A null answerOptions leaves only the padded empty Column. These options are
                // plain dimmed text and cannot be clicked.
                message.messageContent.answerOptions?.forEach { gifSlug ->
                    Text(
                        text = gifSlug,
                        modifier = Modifier.align(Alignment.Start),
                        color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.disabled),
                    )
                }
            }
        }

    }
}

/**
 * Mirror of OutConversation: the friend's message sits at START and the user's reply area at END.
 */
@Composable
private fun ColumnScope.InConversation(
    message: InMessage,
    uiAction: (FeedUiAction) -> Unit
) {
    ChatBubble(BubbleAlignment.START) {
        MessageWithTimeStamp(
            text = message.messageContent.message,
            timeStamp = message.messageContent.sentTime
        )
    }

    ChatBubble(BubbleAlignment.END) {
        val pending = message.messageContent.answer
        val pendingAt = message.messageContent.answerTime
        // The answer is shown once it has both text and time; otherwise the options can be picked.
        if (pending != null && pendingAt != null) {
            MessageWithTimeStamp(text = pending, timeStamp = pendingAt)
        } else {
            Column(
                Modifier
                    .padding(8.dp)
            ) {
                // Each option is a button whose click sends the friend id, message id and chosen
                // slug. All buttons are disabled while isSendingInProgress is true, so no second
                // reply can be sent during a pending one.
                message.messageContent.answerOptions?.forEach { gifSlug ->
                    OutlinedButton(
                        onClick = {
                            uiAction(
                                FeedUiAction.ReplySelected(
                                    message.messageContent.friendId,
                                    message.messageContent.messageId,
                                    gifSlug
                                )
                            )
                        },
                        enabled = !message.isSendingInProgress,
                        shape = RoundedCornerShape(20.dp),
                        modifier = Modifier.align(Alignment.End)
                    ) {
                        Text(
                            text = gifSlug,
                        )
                    }
                }
                // The Spacer has the same 16dp size as the progress indicator, so the bubble keeps
                // its height when sending starts or ends.
                if (message.isSendingInProgress) CircularProgressIndicator(
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.End)
                ) else Spacer(
                    modifier = Modifier
                        .size(16.dp)
                )
            }
        }

    }
}

/**
 * Needs a BoxScope receiver, so it can only be called inside a ChatBubble's content. The column is
 * placed at the box's CenterStart, and the time under the text is pushed to the column's end edge.
 */
@Composable
private fun BoxScope.MessageWithTimeStamp(text: String, timeStamp: DateTime) {
    Column(
        modifier = Modifier
            .align(Alignment.CenterStart),
    ) {
        Text(
            text = text,
        )
        Box(
            modifier = Modifier
                .align(Alignment.End),
        ) {
            // The time is drawn smaller and at medium alpha so it reads as secondary to the
            // message text above it.
            Text(
                text = timeStamp.formatShortTime(),
                color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                fontSize = 10.sp,
            )
        }
    }
}
