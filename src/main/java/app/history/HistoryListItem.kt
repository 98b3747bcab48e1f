/*
 * Models the rows of a history list as item, session-header and month-header entries, each
 * exposing a sort timestamp. Ordering puts the newest timestamp first, and areContentsTheSame2
 * decides whether two entries of one view type hold equal content.
 */
package app.history

import se.pelnoto.beer.app.history.History
import org.joda.time.DateTime

sealed class HistoryListItem(val viewType: ViewType) : Comparable<HistoryListItem> {

    abstract val sortTimestamp: DateTime

    // Newest first; equal timestamps are ordered by view type
    override fun compareTo(other: HistoryListItem): Int {
        val compareResult = other.sortTimestamp.compareTo(this.sortTimestamp)
        // On a tie, the enum order applies, so HEADER_MONTH comes before HEADER_SESSION, which
        // comes before ITEM.
        return if(compareResult == 0) viewType.compareTo(other.viewType) else compareResult
    }

    fun areContentsTheSame2(newItem: HistoryListItem): Boolean {
        if(viewType != newItem.viewType) return false

        // The casts below rely on the view type check above, which means newItem is the same
        // subclass as this; session headers compare only sortTimestamp and ignore labelTimestamp.
        return when (this) {
                        is HeaderSession -> sortTimestamp == newItem.sortTimestamp
                        is HeaderMonth -> sortTimestamp == newItem.sortTimestamp && monthHistory == (newItem as HeaderMonth).monthHistory
                        is Item -> history.areContentsTheSame((newItem as Item).history)
                    }
    }

    data class Item(val history: History): HistoryListItem(ViewType.ITEM) {
        override val sortTimestamp: DateTime
            get() = history.timestamp
    }

    data class HeaderSession(override val sortTimestamp: DateTime, val labelTimestamp: DateTime): HistoryListItem(ViewType.HEADER_SESSION)

    data class HeaderMonth(override val sortTimestamp: DateTime, val monthHistory: List<History>): HistoryListItem(ViewType.HEADER_MONTH)

    enum class ViewType {
        HEADER_MONTH, HEADER_SESSION, ITEM
    }
}
