/*
 * Keeps a local chat store in step with the remote user API and attaches friend names to chat
 * messages. Network DTOs become domain messages through the two private converters, which look up
 * the other party in the friend table and yield null when no friend row exists, so such messages
 * are never stored. The sync, reply and send calls write locally only after a successful response,
 * and each returns that response mapped to an Outcome. The read methods pass straight through to
 * the DAO's flows and loads, and template writes also log analytics events.
 */
package app.chat.dao

import app.analytics.AnalyticsEvents
import app.analytics.Outcome
import app.friends.db.FriendDao
import app.network.BeerApiClient
import app.network.toResult
import app.network.toResultWithData
import com.haroldadmin.cnradapter.NetworkResponse
import se.pelnoto.beer.app.chat.ChatTemplate
import se.pelnoto.beer.app.chat.InboxMessage
import se.pelnoto.beer.app.chat.OutboxMessage
import se.pelnoto.beer.common.dto.InboxMessageDto
import se.pelnoto.beer.common.dto.OutboxMessageDto
import se.pelnoto.beer.common.dto.SendChatReq
import se.pelnoto.beer.common.dto.SetStringDataReq
import kotlinx.coroutines.flow.Flow

class ChatRepository(
    private val chatDao: MessageDao,
    private val friendDao: FriendDao,
    bwmApiInterface: BeerApiClient,
    private val firebaseLog: AnalyticsEvents
) {
    private val api = bwmApiInterface.userApi
    /**
     * The sender name comes from the stored friend record; returns null, which drops the message,
     * when fromId has no friend row.
     */
    private suspend fun InboxMessageDto.toInboxMessage(): InboxMessage? {
        val responder = friendDao.getFriend(fromId) ?: return null
        return InboxMessage(
            id = id,
            fromId = fromId,
            fromName = responder.displayName,
            message = message,
            sentTime = sentTime,
            answerTime = answerTime,
            answerOptions = answerOptions,
            answer = answer
        )
    }

    /**
     * Same lookup as the inbox converter, keyed on toId; returns null when the recipient is not a
     * stored friend.
     */
    private suspend fun OutboxMessageDto.toOutboxMessage(): OutboxMessage? {
        val recipient = friendDao.getFriend(toId) ?: return null
        return OutboxMessage(
            id = id,
            toId = toId,
            toName = recipient.displayName,
            message = message,
            sentTime = sentTime,
            answerTime = answerTime,
            answerOptions = answerOptions,
            answer = answer
        )
    }

    /**
     * Nothing is stored when the sender is not a known friend.
     */
    suspend fun saveInboxMessage(messageData: InboxMessageDto) {
        messageData.toInboxMessage()?.let {
            chatDao.storeInboxMessages(listOf(it))
        }
    }

    suspend fun saveTemplates(templates: List<ChatTemplate>) {
        // Replaces the whole template set: existing rows are cleared first, then ids are
        // renumbered from 1 by list position, so templates [a, b, c] are stored with ids 1, 2 and
        // 3 whatever ids they carried.
        chatDao.resetTemplates()
        chatDao.storeTemplates(templates.mapIndexed { index, chatTemplate ->
            chatTemplate.copy(id = index + 1)
        })
    }

    suspend fun saveTemplate(template: ChatTemplate) {
        // The modification event is logged before the store call, so it is recorded even if the
        // store call throws.
        firebaseLog.logChat(AnalyticsEvents.ChatEventType.MODIFIED)
        chatDao.storeTemplates(listOf(template))
    }

    suspend fun syncInbox(fromId: Int): Outcome<Unit> {
        val result = api.getInboxFrom(fromId)
        if (result is NetworkResponse.Success) {
            // Only the first converted message is stored
            val toInsert = result.body.map {
                // map converts every message in the body, each with its own friend lookup, before
                // firstOrNull keeps the first result; if the first sender has no friend row, that
                // result is null and nothing is stored.
                it.toInboxMessage()
            }.firstOrNull()
            toInsert?.let {
                chatDao.storeInboxMessages(listOf(it))
            }
        }
        // The Outcome reflects only the network response, including when nothing was stored.
        return result.toResultWithData(Unit)
    }

    suspend fun syncAllInbox(): Outcome<Unit> {
        val result = api.getInbox()
        if (result is NetworkResponse.Success) {
            // Conversion finishes before clearInbox, so the local inbox is wiped only once the
            // full response is in hand; messages from unknown senders are left out of the new
            // inbox, and a failed response leaves the local inbox unchanged.
            val toInsert = result.body.mapNotNull { it.toInboxMessage() }
            chatDao.clearInbox()
            chatDao.storeInboxMessages(toInsert)
        }
        return result.toResultWithData(Unit)
    }

    suspend fun syncOutbox(toId: Int): Outcome<Unit> {
        val result = api.getOutbox(toId)
        if (result is NetworkResponse.Success) {
            // Only the first converted message is stored
            val toInsert = result.body.map { it.toOutboxMessage() }.firstOrNull()
            toInsert?.let {
                chatDao.storeOutboxMessages(listOf(it))
            }
        }
        return result.toResultWithData(Unit)
    }

    fun getInboxMessage(id: Int): Flow<InboxMessage?> =
        chatDao.observeInboxMessage(id)

    fun getInboxMessages(): Flow<List<InboxMessage>> =
        chatDao.observeInboxMessages()

    suspend fun loadInboxMessages() =
        chatDao.loadInboxMessages()

    fun getOutboxMessage(id: Int): Flow<OutboxMessage?> =
        chatDao.observeOutboxMessage(id)

    fun getOutboxMessages(): Flow<List<OutboxMessage>> =
        chatDao.observeOutboxMessages()

    suspend fun loadOutboxMessage(toId: Int) =
        chatDao.loadOutboxMessage(toId)


    /**
     * The deletion event is logged before the row is removed.
     */
    suspend fun deleteTemplate(templateId: Int) {
        firebaseLog.logChat(AnalyticsEvents.ChatEventType.DELETED)
        chatDao.removeTemplate(templateId)
    }

    /**
     * Wraps the reply text in SetStringDataReq; on success it logs a reply event and stores the
     * message the server returns, and the Outcome carries that response body.
     */
    suspend fun replyToInbox(messageId: Int, reply: String): Outcome<InboxMessageDto> {
        val message = SetStringDataReq(reply)
        val result = api.replyToInboxMessage(
            messageId = messageId,
            message = message
        )
        if (result is NetworkResponse.Success) {
            firebaseLog.logChat(AnalyticsEvents.ChatEventType.REPLIED)
            result.body.toInboxMessage()?.let { msg ->
                chatDao.storeInboxMessage(msg)
            }
        }
        return result.toResult()
    }

    suspend fun sendChat(
        friendId: Int,
        message: String,
        answers: List<String>
    ): Outcome<Unit> {
        val result = api.sendChat(
            chatMessage = SendChatReq(
                to = friendId,
                message = message,
                answerOptions = answers
            ),
        )
        if (result is NetworkResponse.Success) {
            firebaseLog.logChat(AnalyticsEvents.ChatEventType.SENT)
            // The stored copy takes the answer options the caller passed in, not those in the
            // response body, and goes through replaceOutboxMessages rather than a plain store.
            result.body.toOutboxMessage()?.let { msg ->
                chatDao.replaceOutboxMessages(
                    listOf(
                        msg.copy(
                            answerOptions = answers
                        )
                    )
                )
            }
        }
        return result.toResultWithData(Unit)
    }


    fun getTemplates() = chatDao.observeTemplates()

    fun getTemplate(id: Int) = chatDao.observeTemplate(id)

    suspend fun saveOutboxMessage(messageData: OutboxMessage) {
        // Writes only through the DAO's sendMessage; no network call is made here.
        chatDao.sendMessage(messageData)
    }
}
