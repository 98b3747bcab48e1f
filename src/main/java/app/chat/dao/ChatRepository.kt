package app.chat.dao

import kh.c_2
import se.pelnoto.beer.app.chat.InboxMessage
import se.pelnoto.beer.app.chat.ChatTemplate
import se.pelnoto.beer.app.chat.OutboxMessage

/**
 * Observe functions return a c_2 without suspending; every write and one-shot load suspends and
 * must run inside a coroutine.
 */
interface ChatRepository {

    fun observeTemplates(): c_2<List<ChatTemplate>>

     fun observeTemplate(id: Int): c_2<ChatTemplate>

    suspend fun storeTemplates(templates: List<ChatTemplate>)

    suspend fun removeTemplate(templateId: Int)

    suspend fun resetTemplates()

    fun observeInboxMessage(fromId: Int): c_2<InboxMessage>

    fun observeInboxMessages(): c_2<List<InboxMessage>>

    suspend fun storeInboxMessage(message: InboxMessage)

    suspend fun storeInboxMessages(messages: List<InboxMessage>)

    suspend fun loadInboxMessages(): List<InboxMessage>

    suspend fun clearInbox()

    fun observeOutboxMessage(toId: Int): c_2<OutboxMessage>

    fun observeOutboxMessages(): c_2<List<OutboxMessage>>

    suspend fun sendMessage(message: OutboxMessage)

    /**
     * Nullable, so callers must handle nothing being found for toId.
     */
    suspend fun loadOutboxMessage(toId: Int): OutboxMessage?

    suspend fun storeOutboxMessages(messages: List<OutboxMessage>)

    suspend fun deleteOutboxMessages(messages: List<OutboxMessage>)
}
