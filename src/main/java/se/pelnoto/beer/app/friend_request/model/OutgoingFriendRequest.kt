/*
 * Outgoing friend request data with the same fields and integer dismissed flag as the incoming
 * type.
 */
package se.pelnoto.beer.app.friend_request.model

import androidx.annotation.Keep

@Keep
data class OutgoingFriendRequest(
    val id: Int,
    val email: String,
    val name: String,
    val username: String?,
    val dismissed: Int
): FriendRequest() {
    /**
     * True only when dismissed is exactly 1; for example, 2 gives false.
     */
    fun isDismissed(): Boolean =
        dismissed == 1
}
