/*
 * Joins the local history DAO with the remote user API. Reads and the observed Flow come straight
 * from the DAO. Deletion hits the server first and only then drops the local row. refreshHistory
 * downloads events in pages of 100 by offset, collects them in memory and inserts them in one
 * batch after paging stops.
 */
package app.history

import android.content.Context
import android.util.Log
import app.analytics.AnalyticsEvents
import app.analytics.Outcome
import app.network.BeerApiClient
import app.network.UserApi
import app.network.toResult
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime
import se.pelnoto.beer.app.history.History

private const val TAG = "HistoryRepository"

class HistoryRepository(
    private val context: Context,
    private val historyDao: HistoryDao,
    bwmApi: BeerApiClient,
    private val firebaseLog: AnalyticsEvents
) {
    private val service: UserApi = bwmApi.userApi

    data class PageKey(val to: DateTime, val from: DateTime, val offset: Int) {
        companion object
    }

    val historyFlow: Flow<List<History>> = historyDao.observeHistory()

    suspend fun clearHistory() {
        historyDao.deleteAll()
    }

    suspend fun deleteItem(history: History): Outcome<Unit> {
        // The local row is removed, and the deletion logged, only on a successful response; on any
        // other response the row stays and the failure is returned through toResult.
        val result = service.deleteHistoryEvent(history.id)

        if (result is NetworkResponse.Success) {
            firebaseLog.logHistoryEventDeleted()
            historyDao.delete(history)
        }

        return result.toResult()
    }

    suspend fun getAllHistory(): List<History> = historyDao.getAll()

    suspend fun getHistory(): List<History> =
        historyDao.getHistoryItems()

    /**
     * Always returns Success, even when a page request fails; entries gathered from earlier pages
     * are still inserted.
     */
    suspend fun refreshHistory(): Outcome<Unit> {
        val history = historyDao.getAll()

        // page from one second after the first stored entry, or from startDate
        val from = history.minOrNull()?.timestamp?.plusSeconds(1) ?: startDate
        val newItems = mutableListOf<History>()
        // The upper bound is fixed at now for every page, so the successive offsets all page
        // through the same time window.
        var next = PageKey(
            to = org.joda.time.DateTime.now(),
            from = from,
            offset = 0)

        // Example: pages of 100, 100 and 37 entries are fetched at offsets 0, 100 and 200; the
        // third page is short, so paging stops and 237 entries are inserted.
        while (!fetchPage(newItems, next)) {
            next = nextPageKey(next)
        }

        if (newItems.isNotEmpty()) {
            Log.d(TAG, "new history entries received: ${newItems.size}")
            historyDao.insertArray(*newItems.toTypedArray())
        }

        return Outcome.Success(Unit)
    }

    /**
     * The offset step must equal the limit of 100 used in fetchPage, or entries would be skipped
     * or fetched twice.
     */
    private fun nextPageKey(pageKey: PageKey) =
        PageKey(pageKey.to, pageKey.from, pageKey.offset + 100)

    /**
     * Appends the page's items and returns true when paging should stop: a page under 100 entries,
     * or any response that is not NetworkResponse.Success.
     */
    private suspend fun fetchPage(fetchedHistoryItems: MutableList<History>, pageKey: PageKey): Boolean {
        var last: Boolean

        val historyResponse = service.getHistoryEvents(
            fromTimestamp = pageKey.from,
            toTimestamp = pageKey.to,
            limit = 100,
            offset = pageKey.offset
        )

        if (historyResponse is NetworkResponse.Success) {
            val response = historyResponse.body

            Log.d(TAG, "new history entries received: ${response.size}")
            fetchedHistoryItems.addAll(
                response
                    .map { History(it) }
            )

            // a page shorter than the limit means there is nothing more to fetch
            last = response.size < 100
        } else {
            Log.e("TAG", "Error: $historyResponse")
            // stop paging on error
            last = true
        }

        return last
    }

    suspend fun saveHistory(history: List<History>) = historyDao.updateAll(history)

    companion object {

        // Lower bound used when the database holds no history yet.
        val startDate: DateTime = org.joda.time.DateTime(2019, 1, 1, 0, 0)
    }
}
