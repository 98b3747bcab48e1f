/*
 * Wraps one row of a friends list: the friend-request header, an incoming request, or a friend.
 * Each row is built only through the companion factories. compareTo gives the list order, and the
 * two areXTheSame methods give the identity and content checks a list differ needs.
 */
package se.pelnoto.beer.app.friends

import androidx.core.util.ObjectsCompat
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest

class FriendViewItem private constructor(
    val type: ViewType,
    var friend: Friend? = null,
    var incomingRequest: IncomingFriendRequest? = null
) : Comparable<FriendViewItem> {

    /**
     * Declaration order matters because compareTo subtracts ordinals, so the header sorts before
     * requests and requests sort before friends.
     */
    enum class ViewType {
        FRIEND_REQUEST_HEADER,
        FRIEND_REQUEST,
        FRIEND
    }

    /**
     * Two headers always match, requests match when their emails are equal, and friends match when
     * Friend.equals holds.
     */
    fun areContentsTheSame(newItem: FriendViewItem): Boolean {
        if (this.type != newItem.type) {
            return false
        }
        return when (this.type) {
            ViewType.FRIEND_REQUEST_HEADER -> true
            ViewType.FRIEND_REQUEST -> this.incomingRequest?.email == newItem.incomingRequest?.email
            ViewType.FRIEND -> this.friend == newItem.friend
        }
    }

    /**
     * Checks identity rather than content: requests match by id and friends through
     * Friend.areItemsTheSame, and a null friend gives false.
     */
    fun areItemsTheSame(o: Any): Boolean {
        if (this === o) return true
        if (o is FriendViewItem) {
            if (this.type == o.type) {
                return when (this.type) {
                    ViewType.FRIEND_REQUEST_HEADER -> true
                    ViewType.FRIEND_REQUEST -> this.incomingRequest?.id == o.incomingRequest?.id
                    ViewType.FRIEND -> this.friend?.areItemsTheSame(o.friend) ?: false
                }
            }
        }
        return false
    }

    /**
     * Both items must carry their payload: a FRIEND or FRIEND_REQUEST item with a null payload
     * throws NullPointerException here.
     */
    override fun compareTo(other: FriendViewItem): Int {
        val typeCompare = this.type.ordinal - other.type.ordinal
        if (typeCompare != 0) return typeCompare
        return when (this.type) {
            ViewType.FRIEND_REQUEST_HEADER -> 0
            ViewType.FRIEND_REQUEST -> incomingRequest!!.name.compareTo(other.incomingRequest!!.name)
            ViewType.FRIEND -> friend!!.compareTo(other.friend!!)
        }
    }

    /**
     * Derived from hashCode, which uses only the friend's id, so a friend row keeps its id while
     * that friend's other fields change.
     */
    fun getItemId(): Long = hashCode().toLong()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as FriendViewItem

        if (type != that.type) return false
        if (friend != that.friend) return false
        return incomingRequest == that.incomingRequest
    }

    override fun hashCode(): Int = ObjectsCompat.hash(type, friend?.id, incomingRequest)

    companion object {
        fun ofFriend(friend: Friend) = FriendViewItem(ViewType.FRIEND, friend = friend)
        fun ofFriendRequestHeader() = FriendViewItem(ViewType.FRIEND_REQUEST_HEADER)
        fun ofFriendRequest(incomingFriendRequest: IncomingFriendRequest) = FriendViewItem(ViewType.FRIEND_REQUEST, incomingRequest = incomingFriendRequest)
    }
}
