/*
 * Declares the chat store in three groups: answer templates looked up by Int id, inbox messages
 * looked up by sender id and outbox messages looked up by recipient id. Callers watch each group
 * through a Flow and change it through the suspending store, update, delete, replace and clear
 * calls.
 */
package app.chat.dao

import kotlinx.coroutines.flow.Flow
import se.pelnoto.beer.app.chat.InboxMessage
import se.pelnoto.beer.app.chat.ChatTemplate
import se.pelnoto.beer.app.chat.OutboxMessage

/**
 * Observe functions return a Flow without suspending; every write and one-shot load suspends and
 * must run inside a coroutine.
 */
interface MessageDao {

    fun observeTemplates(): Flow<List<ChatTemplate>>

     fun observeTemplate(id: Int): Flow<ChatTemplate>

    suspend fun storeTemplates(templates: List<ChatTemplate>)

    suspend fun removeTemplate(templateId: Int)

    suspend fun resetTemplates()

    fun observeInboxMessage(fromId: Int): Flow<InboxMessage>

    fun observeInboxMessages(): Flow<List<InboxMessage>>

    suspend fun storeInboxMessage(message: InboxMessage)

    suspend fun storeInboxMessages(messages: List<InboxMessage>)

    suspend fun updateInboxMessage(msg: InboxMessage)

    suspend fun loadInboxMessages(): List<InboxMessage>

    suspend fun clearInbox()

    fun observeOutboxMessage(toId: Int): Flow<OutboxMessage>

    fun observeOutboxMessages(): Flow<List<OutboxMessage>>

    suspend fun sendMessage(message: OutboxMessage)

    /**
     * A one-shot read whose nullable result stands for no outbox message stored for toId, whereas
     * observeOutboxMessage's Flow has a non-null element type.
     */
    suspend fun loadOutboxMessage(toId: Int): OutboxMessage?

    suspend fun storeOutboxMessages(messages: List<OutboxMessage>)

    suspend fun deleteOutboxMessages(messages: List<OutboxMessage>)

    suspend fun updateOutboxMessage(message: OutboxMessage)

    suspend fun replaceOutboxMessages(msgs: List<OutboxMessage>)
}
