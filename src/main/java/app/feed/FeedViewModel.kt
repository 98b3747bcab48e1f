/*
 * Holds the feed screen state, which two flows started at construction fill in: the user's card
 * and the conversation list, each writing only its own field. Sending a reply marks the target
 * message as in progress, calls the repository, and clears the mark again only if the call fails.
 */
package app.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.dao.ChatRepository
import app.converters.catchAndLog
import app.analytics.Outcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.pelnoto.beer.common.dto.InboxMessageDto

internal class FeedViewModel(
    private val getMyCardUseCase: MyCardRepository,
    private val getConversationsUseCase: GetConversationsUseCase,
    val chatRepository: ChatRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(FeedUiState())
    val state = _uiState.asStateFlow()

    init {
        observeFeeds()
    }

    private fun observeFeeds() {
        // Both collections run in viewModelScope and stop when the ViewModel is cleared; update
        // applies each copy atomically, so the two writers do not lose each other's field.
        getMyCardUseCase.observe()
            .distinctUntilChanged()
            .onEach { myCardUiState ->
                _uiState.update { it.copy(myCardUiState = myCardUiState) }
            }
            .catchAndLog()
            .launchIn(viewModelScope)

        getConversationsUseCase.getConversations()
            .distinctUntilChanged()
            .onEach { conversations ->
                _uiState.update { it.copy(conversations = conversations) }
            }
            .catchAndLog()
            .launchIn(viewModelScope)
    }

    /**
     * Copies the conversation and message lists and swaps in a changed copy of the one message; if
     * the friend or the message is not found, the return exits the whole function because update
     * is inline, so the state stays unchanged.
     */
    private fun updateMessageProgress(friendId: Int, messageId: Int, inProgress: Boolean){
        _uiState.update { uiState ->
            val conversations = uiState.conversations.toMutableList()
            val convoIndex = conversations.indexOfFirst { it.friend.id == friendId }
            if (convoIndex == -1)
                return

            val convoMessages = conversations[convoIndex].messages.toMutableList()
            val messageIndex = convoMessages.indexOfFirst { it.messageContent.messageId.toInt() == messageId }
            if (messageIndex == -1)
                return

            // The message found by id is cast to InMessage before its flag is changed.
            convoMessages[messageIndex] = (convoMessages[messageIndex] as InMessage).copy(isSendingInProgress = inProgress)
            conversations[convoIndex] = conversations[convoIndex].copy(messages = convoMessages)
            uiState.copy(conversations = conversations)
        }
    }


    fun sendReply(friendId: Int, messageId: Int, replyText: String){
        viewModelScope.launch {
            withContext(Dispatchers.IO){
                updateMessageProgress(
                    friendId = friendId,
                    messageId = messageId,
                    inProgress = true
                )

                val result = chatRepository.replyToInbox(
                    messageId = messageId,
                    reply = replyText
                )
                // Only a failure clears the flag here; after a success it stays set until a later
                // conversations emission replaces the list.
                if (result is Outcome.Failure) {
                    updateMessageProgress(
                        friendId = friendId,
                        messageId = messageId,
                        inProgress = false
                    )
                }
                if (result is Outcome.Success) {
                    val outboxDto: InboxMessageDto = result.data
                }

            }
        }
    }
}
