/*
 * Pairs the incoming and outgoing friend request lists so both travel as one value.
 */
package app.friendrequests.viewmodel

import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest

class FriendRequestLists(val incoming: List<IncomingFriendRequest>, val outgoing: List<OutgoingFriendRequest>)
