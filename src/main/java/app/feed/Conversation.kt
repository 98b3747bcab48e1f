/*
 * Pairs one friend with the inbound and outbound messages exchanged with them.
 */
package app.feed

data class Conversation(
    val friend: SheerFriend,
    val messages: List<ChatMessage>
)
