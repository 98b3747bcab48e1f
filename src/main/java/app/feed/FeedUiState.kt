/*
 * Screen state: an optional own card plus a conversation list that is empty by default.
 */
package app.feed

internal data class FeedUiState(
    val myCardUiState: MyCardUiState? = null,
    val conversations: List<Conversation> = emptyList()
)
