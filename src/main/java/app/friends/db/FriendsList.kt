package app.friends.db

import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friends.Friend

/**
 * What the friend list shows: the friends and the incoming requests not dismissed. Empty until the
 * first emission.
 */
data class FriendsList(
    val friends: List<Friend> = emptyList(),
    val incomingFriendRequests: List<IncomingFriendRequest> = emptyList()
)
