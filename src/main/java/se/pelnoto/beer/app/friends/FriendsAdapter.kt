/*
 * Shows friends and incoming friend requests in one RecyclerView list backed by a SortedList,
 * whose callback turns every insert, remove, move and change into the matching notify call. Row
 * order and identity come from FriendViewItem, so the order of additions never decides the order
 * on screen. setFriendsContainer rebuilds the whole list, and FriendFilter narrows it to friends
 * whose display name matches. The view type is the ordinal of FriendViewItem.ViewType, and both
 * onCreateViewHolder and onBindViewHolder branch on it. The click listener and the location from
 * updateLocation are stored on the adapter and read when rows are created or bound.
 */
package se.pelnoto.beer.app.friends

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.text.TextUtils
import android.util.Log
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.converters.Logger
import app.friends.db.FriendsList
import app.ui.UiHelper
import app.util.formatElapsed
import app.util.formatRelativeDay

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.pelnoto.beer.R
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.common.button.glasses.Glass

import java.util.Locale

class FriendsAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, KoinComponent {

    // Listener handed to the view holders
    private var friendClickListener: OnFriendClickListener? = null
    /**
     * Last value passed to updateLocation. While it is null, bindFriend leaves the distance and
     * timestamp views hidden.
     */
    private var location: Location? = null
    private val crashlytics: FirebaseCrashlytics by inject()

    /**
     * Last list given to setFriendsContainer. The filter searches its friends, and a publish with
     * a null constraint rebuilds the rows from it.
     */
    private var friendsContainer: FriendsList = FriendsList()
    private val filter = FriendFilter()
    /**
     * Sorting uses FriendViewItem.compareTo. When an added item compares equal to an existing
     * entry and areItemsTheSame holds, SortedList replaces that entry instead of adding a second
     * row.
     */
    private val sortedList = SortedList(FriendViewItem::class.java, object : SortedList.Callback<FriendViewItem>() {
        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onChanged(position: Int, count: Int) {
            notifyItemRangeChanged(position, count)
        }

        override fun compare(a: FriendViewItem, b: FriendViewItem): Int {
            return a.compareTo(b)
        }

        override fun areContentsTheSame(oldItem: FriendViewItem, newItem: FriendViewItem): Boolean {
            return oldItem.areContentsTheSame(newItem)
        }

        override fun areItemsTheSame(item1: FriendViewItem, item2: FriendViewItem): Boolean {
            return item1.areItemsTheSame(item2)
        }
    })

    /**
     * Clearing first drops every earlier row, including filtered ones. The header row is added
     * only when at least one request exists, so an empty request list shows no header. Where the
     * header lands is still decided by the sort, not by this call order.
     */
    fun setFriendsContainer(friendsContainer: FriendsList) {
        this.friendsContainer = friendsContainer
        sortedList.clear()
        friendsContainer.incomingFriendRequests.takeIf { it.isNotEmpty() }?.let {
            addFriendRequestHeader()
            showFriendRequests(it)
        }
        showFriends(friendsContainer.friends)
    }

    fun setOnFriendClickListener(onItemClickListener: OnFriendClickListener?) {
        friendClickListener = onItemClickListener
    }

    /**
     * Batching merges the notify calls for N additions into fewer range updates. A null list
     * leaves the rows unchanged.
     */
    private fun showFriends(users: List<Friend>?) {
        if (users != null) {
            sortedList.beginBatchedUpdates()
            for (friend in users) {
                sortedList.add(FriendViewItem.ofFriend(friend))
            }
            sortedList.endBatchedUpdates()
        }
    }

    private fun showFriendRequests(incomingFriendRequests: List<IncomingFriendRequest>?) {
        if (incomingFriendRequests != null) {
            sortedList.beginBatchedUpdates()
            for (request in incomingFriendRequests) {
                sortedList.add(FriendViewItem.ofFriendRequest(request))
            }
            sortedList.endBatchedUpdates()
        }
    }

    private fun addFriendRequestHeader() {
        sortedList.add(FriendViewItem.ofFriendRequestHeader())
    }

    override fun getItemCount(): Int {
        return sortedList.size()
    }

    override fun getFilter(): Filter {
        return filter
    }

    override fun getItemId(position: Int): Long {
        return sortedList.get(position).getItemId()
    }

    /**
     * Only friend rows with a valid location are refreshed. updateItemAt gets the same instance
     * back, and SortedList treats the same instance as changed content, so onChanged fires and the
     * rebind recomputes the distance against the new location. Other rows never show a distance,
     * so they are skipped.
     */
    fun updateLocation(myLocation: Location?) {
        location = myLocation
        val q = sortedList.size()
        for (i in 0 until q) {
            val item = sortedList.get(i)
            item.friend.takeIf { friend ->
                friend?.hasValidLocation() == true
            }?.let { friend ->
                sortedList.updateItemAt(i, item)
            }
        }
    }

    /**
     * The ordinal is what onCreateViewHolder receives as viewType. Any type other than header or
     * request gets the friend row layout.
     */
    override fun getItemViewType(position: Int): Int {
        return sortedList.get(position).type.ordinal
    }

    /**
     * Header rows bind nothing. A request row without its request only logs, and a friend row
     * without a friend records a non-fatal exception. In both cases a recycled holder keeps
     * whatever it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val item = sortedList.get(position)
        if (viewType == FriendViewItem.ViewType.FRIEND_REQUEST.ordinal) {
            item.incomingRequest.takeIf { it != null }?.let {
                val frHolder = holder as FriendRequestViewHolder
                bindFriendRequest(frHolder, it)
            } ?: Log.e("BeerTime", "FriendsAdapter incoming request is null, should not happen")
        } else if (viewType == FriendViewItem.ViewType.FRIEND.ordinal) {
            item.friend.takeIf { it != null }?.let {
                val vh = holder as FriendViewHolder
                bindFriend(vh, it)
            } ?: crashlytics.recordException(IllegalStateException("FriendsAdapter friend is null, should not happen"))
        }
    }

    /**
     * The listeners are set again on each bind so that a recycled row acts on the request it now
     * shows. The row's own click listener is cleared, so tapping outside the buttons does nothing.
     */
    private fun bindFriendRequest(
        friendRequestViewHolder: FriendRequestViewHolder,
        incomingFriendRequest: IncomingFriendRequest
    ) {
        friendRequestViewHolder.nameView.text = incomingFriendRequest.name
        val username = incomingFriendRequest.username
        // TextUtils.isEmpty is true for null as well as "", so both hide the username and its
        // prefix together.
        if (TextUtils.isEmpty(username)) {
            friendRequestViewHolder.usernamePrefixView.visibility = View.GONE
            friendRequestViewHolder.usernameView.visibility = View.GONE
        } else {
            friendRequestViewHolder.usernamePrefixView.visibility = View.VISIBLE
            friendRequestViewHolder.usernameView.visibility = View.VISIBLE
            friendRequestViewHolder.usernameView.text = username
        }
        friendRequestViewHolder.acceptButton.setOnClickListener {
            friendRequestViewHolder.friendClickListener?.onAcceptRequest(incomingFriendRequest)
        }
        friendRequestViewHolder.ignoreButton.setOnClickListener {
            friendRequestViewHolder.friendClickListener?.onIgnoreRequest(incomingFriendRequest)
        }
        friendRequestViewHolder.itemView.setOnClickListener(null)
    }

    private fun bindFriend(friendViewHolder: FriendViewHolder, friend: Friend) {
        val lastGlassUsed = friend.lastGlassType
        val glass = Glass.fromType(lastGlassUsed)
        val drinkTimeStart = friend.drinkTimeStart
        // The icon frame comes from the friend's last glass type and drink start and end times.
        val frameId = glass.pickFrameId(drinkTimeStart, friend.drinkTimeEnd, false)
        friendViewHolder.friend = friend
        friendViewHolder.firstLineView.text = friend.displayName
        if (friend.isMuted) {
            friendViewHolder.firstLineView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_notifications_off_accent_16dp, 0, 0, 0)
        } else {
            friendViewHolder.firstLineView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
        friendViewHolder.iconView.setImageResource(frameId)
        friendViewHolder.iconView.visibility = View.VISIBLE
        // A recycled holder may still show views from another friend, so these start hidden and
        // each branch below shows only what applies.
        friendViewHolder.distanceView.visibility = View.GONE
        friendViewHolder.timestampView.visibility = View.GONE
        friendViewHolder.secondLineView.visibility = View.GONE
        val cheersSitTightMessage = friend.getCheersSitTightMessage()
        if (cheersSitTightMessage != null) {
            friendViewHolder.chatBubbleView.visibility = View.VISIBLE
            friendViewHolder.chatBubbleView.text = cheersSitTightMessage.code
        } else {
            // INVISIBLE keeps the bubble's space in the layout, unlike GONE.
            friendViewHolder.chatBubbleView.visibility = View.INVISIBLE
        }
        if (friend.hasValidLocation()) {
            location?.let { myLocation ->
                val otherLocation = Location(LocationManager.GPS_PROVIDER).apply {
                    // A missing friend coordinate falls back to our own. If both are null, the two
                    // locations are equal and the distance is 0. If only latitude is null, the
                    // distance reflects the longitude difference only.
                    longitude = friend.longitude ?: myLocation.longitude
                    latitude = friend.latitude ?: myLocation.latitude
                }
                val distance = myLocation.distanceTo(otherLocation)
                friendViewHolder.distanceView.text = UiHelper.formatDistance(context, distance)
                friendViewHolder.distanceView.visibility = View.VISIBLE
                friendViewHolder.timestampView.text = friend.locationTime?.formatElapsed(context)
                friendViewHolder.timestampView.visibility = View.VISIBLE
            }
            // The address line is shown for any valid friend location, even when our own location
            // is unknown and no distance is shown. Without a label, the no-address string is used.
            val addressToUse = (friend.getAddressLabel() ?: context.getString(R.string.friends_no_address_found))
            friendViewHolder.secondLineView.text = addressToUse
            friendViewHolder.secondLineView.visibility = View.VISIBLE
        } else {
            // Without a valid location, the second line shows the drink start day. If that is also
            // null, the line stays hidden.
            if (drinkTimeStart != null) {
                friendViewHolder.secondLineView.text = drinkTimeStart.formatRelativeDay(context, true)
                friendViewHolder.secondLineView.visibility = View.VISIBLE
            }
        }
        friendViewHolder.itemView.setOnClickListener {
            friendViewHolder.listener?.onFriendClick(friend)
        }
        // The menu is built when it opens, using the friend captured at bind time. Items 1 and 2
        // appear only while the friend is drinking, and their ids are the same values passed as
        // the type to onSendMessage. Mute and unmute are mutually exclusive, chosen by isMuted.
        friendViewHolder.itemView.setOnCreateContextMenuListener { menu: ContextMenu, _: View?, _: ContextMenu.ContextMenuInfo? ->
            menu.setHeaderTitle(friend.displayName)
            if (friend.isDrinking) {
                menu.add(0, 1, 0, context.getString(R.string.message_cheers, Logger.cheersSymbol())).setOnMenuItemClickListener {
                    friendViewHolder.listener?.onSendMessage(friend, 1)
                    true
                }
                menu.add(0, 2, 0, context.getString(R.string.message_sit_tight, Logger.sitTightSymbol())).setOnMenuItemClickListener {
                    friendViewHolder.listener?.onSendMessage(friend, 2)
                    true
                }
            }
            if (friend.isMuted) {
                addUnmuteOption(friendViewHolder, menu)
            } else {
                addMuteOption(friendViewHolder, menu)
            }
        }
    }

    /**
     * The listener is captured in the holder at creation. Holders created before a later
     * setOnFriendClickListener call keep the earlier listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == FriendViewItem.ViewType.FRIEND_REQUEST_HEADER.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_friend_request_header, parent, false)
            viewHolder = HeaderViewHolder(view)
        } else if (viewType == FriendViewItem.ViewType.FRIEND_REQUEST.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_friend_request, parent, false)
            viewHolder = FriendRequestViewHolder(view, friendClickListener)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_row, parent, false)
            viewHolder = FriendViewHolder(view, friendClickListener)
        }
        return viewHolder
    }

    /**
     * At click time the handler reads the holder's friend, which bindFriend assigns before it
     * registers the context menu.
     */
    private fun addMuteOption(friendViewHolder: FriendViewHolder, menu: ContextMenu) {
        menu.add(0, 3, 0, R.string.action_mute).setOnMenuItemClickListener {
            friendViewHolder.listener?.onMuteClick(friendViewHolder.friend!!)
            true
        }
    }

    private fun addUnmuteOption(friendViewHolder: FriendViewHolder, menu: ContextMenu) {
        menu.add(0, 4, 0, R.string.action_unmute).setOnMenuItemClickListener {
            friendViewHolder.listener?.onUnmuteClick(friendViewHolder.friend!!)
            true
        }
    }

    companion object

    /**
     * All callbacks run on the listener captured by a view holder. The Int type in onSendMessage
     * is the menu item id, 1 or 2.
     */
    interface OnFriendClickListener {
        fun onFriendClick(friend: Friend)
        fun onSendMessage(friend: Friend, type: Int)
        fun onMuteClick(friend: Friend)
        fun onUnmuteClick(friend: Friend)

        fun onAcceptRequest(incomingFriendRequest: IncomingFriendRequest)
        fun onIgnoreRequest(incomingFriendRequest: IncomingFriendRequest)
    }

    class FriendViewHolder(itemView: View, val listener: OnFriendClickListener?) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.list_item_icon_left)
        val firstLineView: TextView = itemView.findViewById(R.id.list_item_first_line)
        val secondLineView: TextView = itemView.findViewById(R.id.list_item_second_line)
        val distanceView: TextView = itemView.findViewById(R.id.distance_text)
        val timestampView: TextView = itemView.findViewById(R.id.location_timestamp)
        val chatBubbleView: TextView = itemView.findViewById(R.id.chat_bubble)
        /**
         * Set by bindFriend so that the mute and unmute menu handlers can reach the bound friend.
         */
        var friend: Friend? = null
    }

    class FriendRequestViewHolder(itemView: View, val friendClickListener: OnFriendClickListener?) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.friend_request_name)
        val usernamePrefixView: TextView = itemView.findViewById(R.id.friend_request_username_prefix)
        val usernameView: TextView = itemView.findViewById(R.id.friend_request_username)
        val ignoreButton: Button = itemView.findViewById(R.id.friend_request_button_ignore)
        val acceptButton: Button = itemView.findViewById(R.id.friend_request_button_accept)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Searches only friendsContainer.friends, so requests and the header never appear in filtered
     * results.
     */
    inner class FriendFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filtered = friendsContainer.friends.toMutableList()
            if (!constraint.isNullOrBlank()) {
                // The search text is matched literally, not as a pattern
                val regex = Regex(Regex.escape(constraint.toString().lowercase(Locale.getDefault())))
                filtered.retainAll {
                    regex.containsMatchIn(it.displayName.lowercase(Locale.getDefault()))
                }
            }
            return FilterResults().apply {
                values = filtered
                count = filtered.size
            }
        }

        /**
         * A non-null constraint replaces all rows with the matching friends, so requests and the
         * header vanish while filtering. This holds even for a blank constraint, which matches
         * every friend. Only a null constraint restores the full list through setFriendsContainer.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (constraint != null) {
                sortedList.clear()
                // If the values are not a List, the cast yields null, showFriends adds nothing,
                // and the list stays empty after the clear.
                val filtered = (results?.values as List<*>?)?.
                filterIsInstance<Friend>()
                showFriends(filtered)
            } else {
                setFriendsContainer(friendsContainer)
            }
        }
    }
}
