/*
 * Minimal friend reference, id plus display name, for cheers lists.
 */
package app.feed

data class SheerFriend(
    val id: Int,
    val displayName: String
)
