/*
 * A RecyclerView adapter that shows history as session headers, month headers and entry rows. All
 * of them are kept in a SortedList whose callback turns each insert, removal, move or change into
 * the matching notify call, so replacing the entries produces range updates. getItemViewType
 * reports the ordinal of the item's ViewType, and onCreateViewHolder maps that ordinal back to a
 * layout and holder subclass. onBindViewHolder then casts the holder by the item's subclass, so
 * each item subclass must report the matching viewType. The listener is handed to each
 * ItemViewHolder when it is created, so setOnItemListener must run before holders are made;
 * holders that already exist keep the old listener.
 */
package app.history

import android.content.Context
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import app.util.formatMonth
import app.util.formatRelativeDay
import org.joda.time.DateTime
import se.pelnoto.beer.R
import se.pelnoto.beer.app.history.History
import se.pelnoto.beer.common.button.glasses.Glass

class HistoryAdapter(private val context: Context) :
    RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    private var listener: OnHistoryItemListener? = null

    /**
     * Order comes from HistoryListItem.compareTo. Items found at the same sorted position and
     * equal by == are treated as one item rather than duplicated, and areContentsTheSame2 decides
     * whether that item gets a change notification.
     */
    private val entries = SortedList(HistoryListItem::class.java, object : SortedList.Callback<HistoryListItem>() {
        override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition, toPosition)
        override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position, count)
        override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position, count)
        override fun onChanged(position: Int, count: Int) = notifyItemRangeChanged(position, count)
        override fun areContentsTheSame(oldItem: HistoryListItem, newItem: HistoryListItem) =
            oldItem.areContentsTheSame2(newItem)

        override fun areItemsTheSame(item1: HistoryListItem, item2: HistoryListItem) = item1 == item2
        override fun compare(a: HistoryListItem, b: HistoryListItem) = a.compareTo(b)
    })

    /**
     * A null collection is a no-op; addAll sorts the batch and dispatches its notifications
     * through the callback above.
     */
    private fun addEntries(entries: Collection<HistoryListItem>?) =
        entries?.let { this.entries.addAll(it) }

    sealed class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        class ItemViewHolder(view: View, private val listener: OnHistoryItemListener?) :
            HistoryViewHolder(view) {

            private val iconView: ImageView = itemView.findViewById(R.id.history_item_icon_left)

            private val timestampView: TextView =
                itemView.findViewById(R.id.history_item_timestamp)

            private val addressView: TextView =
                itemView.findViewById(R.id.history_item_address)

            /**
             * Listeners are reassigned on every bind because holders are recycled, so the closures
             * must capture the History now shown, not the one from an earlier bind.
             */
            fun bind(context: Context, history: History) {

                timestampView.text = history.timestamp.formatRelativeDay(context, true)

                iconView.setImageResource(
                    Glass.fromType(history.lastGlassType).getIconRes(false)
                )

                // Example: with a location and an address of "try_again_later" the row shows the
                // looking-up text, exactly as for a null address; with no location the address is
                // ignored and the no-location text is shown.
                addressView.text = when (history.location) {
                    null -> context.getString(R.string.history_no_location)
                    else ->
                        if (history.address == null || history.address == "try_again_later") {
                            context.getString(R.string.friends_looking_up_address)
                        } else {
                            history.address
                        }
                }

                // Long-pressing a row opens a context menu whose single delete entry is tied to
                // this row's History.
                itemView.setOnCreateContextMenuListener { menu, view, menuInfo ->
                    buildContextMenu(history, menu, view, menuInfo)
                }

                itemView.setOnClickListener {
                    onItemClicked(history, it)
                }
            }

            private fun buildContextMenu(
                history: History,
                menu: ContextMenu,
                view: View?,
                info: ContextMenu.ContextMenuInfo?
            ) {
                menu.setHeaderTitle(R.string.history_delete_item_header)
                menu.add(0, 1, 0, R.string.action_delete)
                    .setOnMenuItemClickListener { item ->
                        onMenuDeleteClicked(history, item)
                    }
            }

            /**
             * Returns true so the menu click counts as handled, even when no listener is set.
             */
            private fun onMenuDeleteClicked(history: History, item: MenuItem): Boolean {
                listener?.onDeleteItem(history)
                return true
            }

            private fun onItemClicked(history: History, view: View) {
                listener?.onItemClick(history)
            }
        }

        class SessionHeaderViewHolder(view: View) : HistoryViewHolder(view) {

            private val titleView: TextView =
                itemView.findViewById(R.id.history_item_header_timestamp)

            fun bind(context: Context, timestamp: DateTime) {
                titleView.text = timestamp.formatRelativeDay(context, false)
                // Header rows are not long-clickable, so long-pressing them does nothing.
                itemView.isLongClickable = false
            }
        }

        class MonthHeaderViewHolder(view: View) : HistoryViewHolder(view) {

            private val titleView: TextView =
                itemView.findViewById(R.id.history_item_header_month)

            /**
             * units is the size of the month's history list. For example, 12 produces the
             * formatted month, then " — ", then the plural drinks string built with 12 as both the
             * quantity and the format argument.
             */
            fun bind(context: Context, timestamp: DateTime, units: Int) {
                val title = StringBuilder().also { builder ->
                    builder.append(timestamp.formatMonth())
                    builder.append(" — ")
                    builder.append(
                        context.resources.getQuantityString(
                            R.plurals.history_number_of_drinks, units, units
                        )
                    )
                }

                titleView.text = title.toString()
                itemView.isLongClickable = false
            }
        }
    }

    /**
     * Each cast relies on onCreateViewHolder having built the holder type that matches this
     * position's viewType; a mismatch throws ClassCastException.
     */
    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        when (val item = entries.get(position)) {
            is HistoryListItem.HeaderSession -> (holder as HistoryViewHolder.SessionHeaderViewHolder)
                .bind(context, item.labelTimestamp)
            is HistoryListItem.HeaderMonth -> (holder as HistoryViewHolder.MonthHeaderViewHolder)
                .bind(context, item.sortTimestamp, item.monthHistory.size)
            is HistoryListItem.Item -> (holder as HistoryViewHolder.ItemViewHolder)
                .bind(context, item.history)
        }
    }

    /**
     * viewType is the ordinal that getItemViewType returned, so values()[viewType] gets the same
     * enum constant back.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder =
        when (HistoryListItem.ViewType.values()[viewType]) {
            HistoryListItem.ViewType.HEADER_SESSION -> {
                HistoryViewHolder.SessionHeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.history_item_header, parent, false)
                )
            }
            HistoryListItem.ViewType.HEADER_MONTH ->
                HistoryViewHolder.MonthHeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.history_item_header_month, parent, false)
                )
            HistoryListItem.ViewType.ITEM ->
                HistoryViewHolder.ItemViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.history_item, parent, false),
                    listener
                )
        }

    /**
     * clear() fires removal notifications for every old row before the new batch is inserted; a
     * null argument leaves the list empty.
     */
    fun replaceEntries(entries: Collection<HistoryListItem>?) {
        this.entries.clear()
        addEntries(entries)
    }

    override fun getItemCount(): Int = entries.size()

    /**
     * The id is the item's Int hashCode widened to Long, so items with equal hash codes get the
     * same id.
     */
    override fun getItemId(position: Int) = entries.get(position).hashCode().toLong()

    override fun getItemViewType(position: Int) = entries.get(position).viewType.ordinal

    fun setOnItemListener(onItemListener: OnHistoryItemListener?) {
        listener = onItemListener
    }

    interface OnHistoryItemListener {
        fun onDeleteItem(history: History)
        fun onItemClick(history: History)
    }
}
