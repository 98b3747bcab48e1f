/*
 * Wraps either a section header or a friend request as one sortable list entry for the
 * friend-request adapter. The numeric view type drives the sort order and picks the row layout.
 * equals, hashCode and compareTo are built so a SortedList can order the entries and find
 * duplicates.
 */
package app.friend_request.list

import androidx.annotation.StringRes
import androidx.core.util.ObjectsCompat
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friend_request.model.FriendRequest
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest

/**
 * Header items carry a string resource for their title. Request items get 0 here and hold the
 * request instead.
 */
internal class FriendRequestItem private constructor(
    val viewType: Int,
    @StringRes var headerResId: Int
) : Comparable<FriendRequestItem> {
    var friendRequest: FriendRequest? = null
        private set

    private constructor(viewType: Int, friendRequest: FriendRequest?) : this(viewType, 0) {
        this.friendRequest = friendRequest
    }

    /**
     * Headers of the same type always match. Requests match when their emails are equal, even if
     * other fields differ.
     */
    fun isSameItem(newItem: FriendRequestItem): Boolean {
        if (viewType != newItem.viewType) {
            return false
        }

        return when (viewType) {
            TYPE_INCOMING_HEADER, TYPE_OUTGOING_HEADER -> true
            TYPE_INCOMING_REQUEST -> (friendRequest as IncomingFriendRequest).email ==
                (newItem.friendRequest as IncomingFriendRequest).email
            TYPE_OUTGOING_REQUEST -> (friendRequest as OutgoingFriendRequest).email ==
                (newItem.friendRequest as OutgoingFriendRequest).email
            else -> false
        }
    }

    override fun compareTo(other: FriendRequestItem): Int {
        // Type order comes first: an incoming request (1) against the outgoing header (2) gives
        // -1, so every incoming request sorts above the outgoing section.
        val typeCompareResult = viewType - other.viewType
        if (typeCompareResult != 0) {
            return typeCompareResult
        }

        return when (viewType) {
            TYPE_INCOMING_HEADER -> typeCompareResult
            // Within one section, requests are ordered by name.
            TYPE_INCOMING_REQUEST -> (friendRequest as IncomingFriendRequest).name.compareTo(
                (other.friendRequest as IncomingFriendRequest).name
            )
            TYPE_OUTGOING_HEADER -> typeCompareResult
            TYPE_OUTGOING_REQUEST -> (friendRequest as OutgoingFriendRequest).name.compareTo(
                (other.friendRequest as OutgoingFriendRequest).name
            )
            else -> typeCompareResult
        }
    }

    val itemId: Long
        get() {
            // Derived from hashCode, so the id follows viewType and friendRequest equality.
            return hashCode().toLong()
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FriendRequestItem) return false

        if (viewType != other.viewType) {
            return false
        }

        return when (viewType) {
            TYPE_INCOMING_HEADER -> true
            TYPE_INCOMING_REQUEST -> friendRequest == other.friendRequest
            TYPE_OUTGOING_HEADER -> true
            TYPE_OUTGOING_REQUEST -> friendRequest == other.friendRequest
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Headers have a null request, so every header of one type hashes alike, which stays
        // consistent with equals.
        return ObjectsCompat.hash(viewType, friendRequest)
    }

    companion object Factory {
        /**
         * These values set the section order, with the incoming header, incoming requests,
         * outgoing header and outgoing requests sorting in that sequence.
         */
        const val TYPE_INCOMING_HEADER = 0
        const val TYPE_INCOMING_REQUEST = 1
        const val TYPE_OUTGOING_HEADER = 2
        const val TYPE_OUTGOING_REQUEST = 3

        fun createIncomingHeader() =
            FriendRequestItem(TYPE_INCOMING_HEADER, R.string.friend_requests_incoming)

        fun createOutgoingHeader() =
            FriendRequestItem(TYPE_OUTGOING_HEADER, R.string.friend_requests_outgoing)

        fun createIncoming(incomingFriendRequest: IncomingFriendRequest) =
            FriendRequestItem(TYPE_INCOMING_REQUEST, incomingFriendRequest)

        fun createOutgoing(outgoingFriendRequest: OutgoingFriendRequest) =
            FriendRequestItem(TYPE_OUTGOING_REQUEST, outgoingFriendRequest)
    }
}
