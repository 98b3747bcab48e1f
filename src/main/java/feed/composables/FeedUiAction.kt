package feed.composables

/**
 * What the conversations list asks its host to do.
 */
sealed interface FeedUiAction {
    /**
     * The user picked [reply] among the answer options of the incoming message [messageId] from [friendId].
     */
    data class ReplySelected(val friendId: Int, val messageId: Int, val reply: String) : FeedUiAction
}
