/*
 * Turns a FriendRequestLists snapshot into one scrolling list with an incoming section and an
 * outgoing section, each under its own header row. submitData clears the SortedList and adds
 * FriendRequestItem entries. The SortedList orders them with FriendRequestItem.compareTo and
 * reports each change to RecyclerView through its callback. onCreateViewHolder picks a layout from
 * the item's view type. onBindViewHolder then casts the holder and the request to match that type.
 * Row clicks go to the FriendRequestClickListener that the holder captured when it was created.
 */
package app.friend_request.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.SortedList
import app.friendrequests.viewmodel.FriendRequestLists
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest

internal class FriendRequestAdapter : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Row buttons call these: accept for incoming requests and revoke for outgoing ones, both
     * through the same acceptButton.
     */
    internal interface FriendRequestClickListener {
        fun onAcceptClicked(friendRequest: IncomingFriendRequest)
        fun onRevokeClicked(friendRequest: OutgoingFriendRequest)
    }

    class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        val titleView: TextView

        init {
            titleView = itemView.findViewById(R.id.friend_request_title)
        }
    }

    /**
     * The listener is fixed when the holder is built, so setListener must run before rows are
     * first created for clicks to reach it.
     */
    internal class RequestViewHolder(
        itemView: View,
        val listener: FriendRequestClickListener?
    ) : ViewHolder(itemView) {
        val nameView: TextView
        val usernamePrefixView: TextView
        val usernameView: TextView
        /**
         * Neither bind method ever shows this button; both hide it.
         */
        val ignoreButton: Button
        val acceptButton: Button
        val debugDismissedFlagView: TextView

        init {
            nameView = itemView.findViewById(R.id.friend_request_name)
            usernamePrefixView = itemView.findViewById(R.id.friend_request_username_prefix)
            usernameView = itemView.findViewById(R.id.friend_request_username)
            ignoreButton = itemView.findViewById(R.id.friend_request_button_ignore)
            acceptButton = itemView.findViewById(R.id.friend_request_button_accept)
            debugDismissedFlagView =
                itemView.findViewById(R.id.friend_request_debug_dismissed_flag)
        }
    }

    /**
     * Items stay sorted by FriendRequestItem.compareTo, so adapter positions come from that order
     * and not from insertion order.
     */
    private val items: SortedList<FriendRequestItem> = SortedList(
        FriendRequestItem::class.java,
        object : SortedList.Callback<FriendRequestItem>() {
            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onChanged(position: Int, count: Int) {
                notifyItemRangeChanged(position, count)
            }

            override fun areContentsTheSame(oldItem: FriendRequestItem, newItem: FriendRequestItem): Boolean {
                return oldItem.isSameItem(newItem)
            }

            // SortedList uses this check to decide whether an added item replaces an existing one.
            // Equal items therefore never duplicate, and each header type appears at most once.
            override fun areItemsTheSame(item1: FriendRequestItem, item2: FriendRequestItem): Boolean {
                return item1.equals(item2)
            }

            override fun compare(o1: FriendRequestItem, o2: FriendRequestItem): Int {
                return o1.compareTo(o2)
            }
        })
    private var listener: FriendRequestClickListener? = null

    /**
     * A null snapshot leaves the current rows untouched, while a non-null one replaces them all.
     */
    fun submitData(data: FriendRequestLists?) {
        if (data == null) {
            return
        }
        // Clearing first means requests missing from the new snapshot are dropped rather than kept
        // beside the new ones.
        items.clear()
        data.incoming?.let {
            if (it.isNotEmpty()) {
                // The header is added only when its section has requests, so an empty section
                // shows no title.
                addIncomingHeader()
                addIncomingRequests(data.incoming)
            }
        }
        data.outgoing?.let {
            if (it.isNotEmpty()) {
                addOutgoingHeader()
                addOutgoingRequests(data.outgoing)
            }
        }
    }

    private fun addIncomingRequests(data: List<IncomingFriendRequest>?) {
        if (data == null) {
            return
        }
        // Batching merges the per-item inserts into fewer notify calls, which are sent when
        // endBatchedUpdates runs.
        items.beginBatchedUpdates()
        for (item in data) {
            items.add(FriendRequestItem.createIncoming(item))
        }
        items.endBatchedUpdates()
    }

    private fun addIncomingHeader() {
        items.add(FriendRequestItem.createIncomingHeader())
    }

    private fun addOutgoingRequests(data: List<OutgoingFriendRequest>?) {
        if (data == null) {
            return
        }
        items.beginBatchedUpdates()
        for (item in data) {
            items.add(FriendRequestItem.createOutgoing(item))
        }
        items.endBatchedUpdates()
    }

    private fun addOutgoingHeader() {
        items.add(FriendRequestItem.createOutgoingHeader())
    }

    fun setListener(listener: FriendRequestClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Incoming and outgoing requests share one row layout; the bind methods decide which views
        // show.
        return if (viewType == FriendRequestItem.TYPE_INCOMING_REQUEST || viewType == FriendRequestItem.TYPE_OUTGOING_REQUEST) {
            val itemView: View = LayoutInflater.from(parent.context).inflate(
                R.layout.item_friend_request, parent, false
            )
            RequestViewHolder(itemView, listener)
        } else if (viewType == FriendRequestItem.TYPE_INCOMING_HEADER || viewType == FriendRequestItem.TYPE_OUTGOING_HEADER) {
            val itemView: View = LayoutInflater.from(parent.context).inflate(
                R.layout.item_friend_request_header, parent, false
            )
            HeaderViewHolder(itemView)
        } else {
            // Any view type outside the four constants ends here.
            throw NullPointerException()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        val item: FriendRequestItem = items.get(position)
        when (viewType) {
            FriendRequestItem.TYPE_INCOMING_HEADER, FriendRequestItem.TYPE_OUTGOING_HEADER -> {
                // This cast holds because onCreateViewHolder builds a HeaderViewHolder for both
                // header types.
                val header = holder as HeaderViewHolder
                val headerTitleResId: Int = item.headerResId
                bindHeader(header, headerTitleResId)
            }
            FriendRequestItem.TYPE_INCOMING_REQUEST -> {
                val incomingRequestViewHolder = holder as RequestViewHolder
                // A null request binds nothing, so the recycled row keeps whatever it showed
                // before.
                val incomingFriendRequest = item.friendRequest as IncomingFriendRequest?
                incomingFriendRequest?.let {
                    bindIncoming(incomingRequestViewHolder, it)
                }
            }
            FriendRequestItem.TYPE_OUTGOING_REQUEST -> {
                val outgoingRequestViewHolder = holder as RequestViewHolder
                val outgoingFriendRequest = item.friendRequest as OutgoingFriendRequest?
                outgoingFriendRequest?.let {
                    bindOutgoing(outgoingRequestViewHolder, it)
                }
            }
        }
    }

    private fun bindHeader(holder: HeaderViewHolder, header: Int) {
        holder.titleView.setText(header)
    }

    private fun bindIncoming(
        holder: RequestViewHolder,
        incomingFriendRequest: IncomingFriendRequest
    ) {
        holder.nameView.text = incomingFriendRequest.name
        val username: CharSequence? = incomingFriendRequest.username
        // Holders are recycled, so both branches set visibility explicitly; otherwise a row could
        // keep a username hidden or shown by an earlier item.
        if (username.isNullOrEmpty()) {
            holder.usernamePrefixView.visibility = View.GONE
            holder.usernameView.visibility = View.GONE
        } else {
            holder.usernamePrefixView.visibility = View.VISIBLE
            holder.usernameView.visibility = View.VISIBLE
            holder.usernameView.text = username
        }
        // A new click handler is set on every bind, so the click always refers to the request
        // currently shown.
        holder.acceptButton.setOnClickListener { view: View? ->
            holder.listener?.onAcceptClicked(incomingFriendRequest)
        }
        holder.acceptButton.setText(R.string.action_accept)
        holder.acceptButton.visibility = View.VISIBLE
        holder.ignoreButton.visibility = View.GONE
        holder.debugDismissedFlagView.visibility = View.GONE
    }

    private fun bindOutgoing(
        holder: RequestViewHolder,
        outgoingFriendRequest: OutgoingFriendRequest
    ) {
        holder.nameView.text = outgoingFriendRequest.name
        val username: CharSequence? = outgoingFriendRequest.username
        // Starting from an empty string clears any username left from a recycled row.
        var usernameText: CharSequence = ""
        if (username.isNullOrEmpty()) {
            // INVISIBLE keeps the prefix's space in the layout, unlike the incoming path, which
            // removes it with GONE.
            holder.usernamePrefixView.visibility = View.INVISIBLE
        } else {
            holder.usernamePrefixView.visibility = View.VISIBLE
            usernameText = username
        }
        holder.usernameView.text = usernameText
        holder.acceptButton.setOnClickListener { view: View? ->
            holder.listener?.onRevokeClicked(outgoingFriendRequest)
        }
        holder.acceptButton.setText(R.string.action_revoke_request)
        holder.acceptButton.visibility = View.VISIBLE
        holder.ignoreButton.visibility = View.INVISIBLE
        holder.debugDismissedFlagView.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return items.size()
    }

    /**
     * The view type is stored on each item, so onCreateViewHolder and onBindViewHolder both branch
     * on the same value.
     */
    override fun getItemViewType(position: Int): Int {
        return items.get(position).viewType
    }

    /**
     * The id comes from hashCode, so two items that are equal share an id.
     */
    override fun getItemId(position: Int): Long {
        return items.get(position).itemId
    }
}
