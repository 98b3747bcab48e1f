/*
 * Merges the inbox and outbox message streams into one conversation per friend, and emits again
 * whenever either stream emits once both have produced a value.
 */
package app.feed

import app.chat.dao.ChatRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class GetConversationsUseCase(
    private val chatRepository: ChatRepository
) {

    fun getConversations(): Flow<List<Conversation>> {
        return combine(
            chatRepository.getInboxMessages(),
            chatRepository.getOutboxMessages()
        ) { inboxDtos, outboxDtos ->
            val outboxDtosRemaining = outboxDtos.toMutableList()
            val result = emptyList<Conversation>().toMutableList()
            // Each sender gets their inbox messages first, then the outbox messages sent to that
            // id, with no sorting. For example, two inbox messages from 7 and outbox messages to 7
            // and 9 give friend 7 three messages; friend 9 comes from the leftovers below.
            inboxDtos.groupBy { it.fromId }.map { (fromId, inboxMessages) ->
                val outboxMessages = outboxDtos.filter { it.toId == fromId }
                val messages = emptyList<ChatMessage>().toMutableList()
                messages.addAll(inboxMessages.map { it.toInMessage() })
                messages.addAll(outboxMessages.map{ it.toOutMessage() })
                // The friend's name comes from the first inbox message in the group.
                result.add(Conversation(SheerFriend(fromId, inboxMessages.first().fromName), messages))
                outboxDtosRemaining.removeAll(outboxMessages)
            }

            // Friends that only have outgoing messages
            outboxDtosRemaining.groupBy { it.toId }.map { (id, messages) ->
                result.add(Conversation(SheerFriend(id, messages.first().toName), messages.map{ it.toOutMessage() }))
            }

            result
        }
    }

}
