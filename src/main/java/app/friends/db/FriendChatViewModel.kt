/*
 * A view model for the chat screen with one friend, whose id is fixed when it is built. On
 * creation it syncs that friend's inbox and then outbox in the background. Most calls go straight
 * to FriendsRepository or ChatRepository, and the suspend ones hand back their Outcome unchanged.
 * The inbox and outbox flows are wrapped so that a stale or answered message reaches the UI as
 * null. acknowledgeFriend and updateFriendSetting are started in viewModelScope, so they are
 * cancelled when the view model is cleared.
 */
package app.friends.db

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsEvents
import app.analytics.Outcome
import app.chat.dao.ChatRepository
import app.converters.Logger
import app.ui.QrCodeGenerator
import se.pelnoto.beer.R
import se.pelnoto.beer.app.chat.ChatTemplate
import se.pelnoto.beer.app.chat.InboxMessage
import se.pelnoto.beer.app.chat.OutboxMessage
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.common.dto.FriendDto
import se.pelnoto.beer.common.dto.InboxMessageDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class FriendChatViewModel(
    application: Application,
    private val friendId: Int,
    private val friendsRepository: FriendsRepository,
    private val chatRepository: ChatRepository,
    private val qrGenerator: QrCodeGenerator
) : AndroidViewModel(application) {

    init {
        // The outbox sync waits for the inbox sync to return, and it does not run if that call
        // throws. Both are cancelled with viewModelScope.
        viewModelScope.launch {
            // Sync chat history for this friend when view model is created
            chatRepository.syncInbox(friendId)
            chatRepository.syncOutbox(friendId)
        }
    }

    fun getChatTemplates(): Flow<List<ChatTemplate>> {
        return chatRepository.getTemplates()
    }

    fun acknowledgeFriend() {
        // The dismissal is launched without waiting, so callers get no result or error.
        viewModelScope.launch { friendsRepository.dismissNotification(friendId) }
    }

    fun getFriend(): Flow<Friend?> {
        return friendsRepository.observeFriend(friendId)
    }

    suspend fun generateQrCode(id: Int, size: Int): Bitmap? =
        qrGenerator.generateQrBitmap(id, size)

    /**
     * Each repository emission passes through InboxMessageFlow, so a message that is no longer
     * recent or is already answered arrives as null rather than being dropped.
     */
    fun getInboxMessages(): Flow<InboxMessage?> {
        return InboxMessageFlow(chatRepository.getInboxMessage(friendId))
    }

    fun getOutboxMessages(): Flow<OutboxMessage?> {
        return OutboxMessageFlow(chatRepository.getOutboxMessage(friendId))
    }

    suspend fun replyToInboxMessage(messageId: Int, reply: String): Outcome<InboxMessageDto> =
        chatRepository.replyToInbox(messageId, reply)

    suspend fun sendMessageWithAnswers(message: String, answers: List<String>): Outcome<Unit> {
        return chatRepository.sendChat(friendId, message, answers)
    }

    suspend fun sendMessageToFriend(
        friend: Friend, messageType: Int, source: AnalyticsEvents.MessageSource
    ): Outcome<Unit> {
        // Only messageType 1 gives the cheers text. Any other value, such as 0 or an unknown code,
        // gets the sit-tight text, yet it is still sent unchanged as type.
        val message = when (messageType) {
            1 -> getApplication<Application>().getString(R.string.message_cheers, Logger.cheersText())
            else -> getApplication<Application>().getString(R.string.message_sit_tight, Logger.sitTightText())
        }

        // The recipient is the passed friend.id, not this view model's friendId, so the caller
        // decides who receives it.
        return friendsRepository.sendMessage(
            friendId = friend.id,
            message = message,
            type = messageType,
            source = source
        )

    }

    suspend fun renameFriend(friend: Friend, name: String): Outcome<FriendDto> =
        friendsRepository.setAlias(friend, name)

    /**
     * The returned Job lets a caller join or cancel the write. The id may differ from friendId.
     */
    fun updateFriendSetting(id: Int, muted: Boolean): Job = viewModelScope.launch {
        friendsRepository.setMuted(id, muted)
    }

    /** Emits the message only while it is recent and not answered, otherwise null. */
    class InboxMessageFlow(private val source: Flow<InboxMessage?>) : Flow<InboxMessage?> {
        /**
         * Each collect wraps its own collector, so collectors share no state and each one re-runs
         * the source flow.
         */
        override suspend fun collect(collector: FlowCollector<InboxMessage?>) {
            source.collect(InboxMessageCollector(collector))
        }

        private class InboxMessageCollector(
            private val collector: FlowCollector<InboxMessage?>
        ) : FlowCollector<InboxMessage?> {
            override suspend fun emit(value: InboxMessage?) {
                if (value != null) {
                    // The check runs only when the source emits. A message that goes stale while
                    // the source is quiet stays shown until the next emission.
                    val notExpiredNotReplied = value.isRecentAndNotAnswered()
                    collector.emit(value.takeIf { notExpiredNotReplied })
                } else {
                    collector.emit(null)
                }
            }
        }
    }

    /** Emits the message only while it is recent and not answered, otherwise null. */
    class OutboxMessageFlow(private val source: Flow<OutboxMessage?>) : Flow<OutboxMessage?> {
        /**
         * This follows InboxMessageFlow: for each collect, the downstream collector is wrapped in
         * a new OutboxMessageCollector.
         */
        override suspend fun collect(collector: FlowCollector<OutboxMessage?>) {
            source.collect(OutboxMessageCollector(collector))
        }

        private class OutboxMessageCollector(
            private val collector: FlowCollector<OutboxMessage?>
        ) : FlowCollector<OutboxMessage?> {
            override suspend fun emit(value: OutboxMessage?) {
                if (value != null) {
                    // As with the inbox, the message is checked only when the source emits, so
                    // nothing re-emits on its own as time passes.
                    val notExpiredNotReplied = value.isRecentAndNotAnswered()
                    collector.emit(value.takeIf { notExpiredNotReplied })
                } else {
                    collector.emit(null)
                }
            }
        }
    }

    /**
     * This is a single request for the friend as FriendDto, unlike getFriend, which keeps
     * observing the stored Friend.
     */
    suspend fun fetchFriend(): Outcome<FriendDto> = friendsRepository.fetchFriendDto(friendId)
}
