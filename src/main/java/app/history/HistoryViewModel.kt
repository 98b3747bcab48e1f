/*
 * Turns the user's drink history into list rows, map points and a summary line for the chosen time
 * interval. The user state decides whether history is shown and then switches to the repository's
 * history flow. That flow is combined with the selected interval into one filtered list, which
 * listItems, mapPoints and summaryText all read. viewState is written as a side effect inside that
 * pipeline, so it only changes while something collects the derived flows. refresh reloads the
 * repository and queues address lookup, and shareHistory writes the current filtered list to a
 * cache file and returns a send intent.
 */
package app.history

import android.app.Application
import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Outcome
import app.analytics.logError
import app.converters.Logger
import app.user.User
import app.username.BeerSessionManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import org.joda.time.DateTime
import org.joda.time.Duration
import se.pelnoto.beer.R
import se.pelnoto.beer.app.address.AddressLookupWorker
import se.pelnoto.beer.app.history.History
import se.pelnoto.beer.common.dto.UserSettingsDto

class HistoryViewModel(
    app: Application,
    private val userRepository: BeerSessionManager,
    private val historyRepository: HistoryRepository,
    private val firebaseCrashlytics: FirebaseCrashlytics,
) : AndroidViewModel(app) {

    /**
     * Selects how far back the history filter reaches; TOTAL goes back to the repository's fixed
     * start date.
     */
    enum class Interval { DAY, WEEK, MONTH, YEAR, TOTAL }
    enum class ViewState { NOT_OPTED_IN, SHOW_HISTORY, EMPTY }

    /**
     * Starts as EMPTY and is updated only by the history pipeline below, not by callers.
     */
    val viewState = MutableStateFlow(ViewState.EMPTY)
    val loading = MutableStateFlow(false)
    val interval = MutableStateFlow(Interval.DAY)
    val clusterEnabled = MutableStateFlow(true)

    /**
     * transformLatest cancels the previous history collection on each new user emission, so
     * viewState is set before the list for that user is emitted.
     */
    private val history = combine(
        userRepository.userState
            .transformLatest { user ->
                viewState.value = if (!user.trackHistory) ViewState.NOT_OPTED_IN else ViewState.SHOW_HISTORY
                emitAll(historyRepository.historyFlow)
            },
        interval
    ) { list, selectedInterval ->
        if(viewState.value == ViewState.NOT_OPTED_IN) return@combine emptyList()
        // The not-opted-in case has already returned above, so an empty list here means an
        // opted-in user with no stored history.
        if (list.isEmpty()) {
            viewState.value = ViewState.EMPTY
            return@combine emptyList()
        }
        // Items pass only if strictly after the cutoff; with DAY, an item logged exactly 24 hours
        // ago is dropped.
        val time = when (selectedInterval) {
            Interval.DAY -> DateTime.now().minusHours(24)
            Interval.WEEK -> DateTime.now().minusDays(7)
            Interval.MONTH -> DateTime.now().minusMonths(1)
            Interval.YEAR -> DateTime.now().minusYears(1)
            Interval.TOTAL -> HistoryRepository.startDate
        }
        // Any non-empty stored list sets SHOW_HISTORY here, even when the interval filter then
        // leaves nothing.
        viewState.value = ViewState.SHOW_HISTORY
        list.filter { it.timestamp.isAfter(time) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

    /**
     * Kept so refresh can skip starting a second load while one is active.
     */
    private var refreshJob: Job? = null

    val listItems: Flow<List<HistoryListItem>> = history.map { historyList ->
        // transform items to list items
        if (historyList.isEmpty()) return@map emptyList()

        // Reverses the natural order from History's compareTo; the session and month logic below
        // depend on this order.
        val items = historyList.toMutableList().also { it.sortDescending() }

        val sessions = mutableListOf<HistoryListItem>()
        // check sessions and insert header
        var start: DateTime? = null
        var last: History? = null
        for (item in items) {
            if (start == null) start = item.timestamp
            if (last != null) {
                // abs keeps the gap positive whichever way the list runs. toStandardHours
                // truncates, so a gap of 8 h 50 min counts as 8 and stays in the same session,
                // while 9 hours or more starts a new one.
                val hours = Duration(item.timestamp, last.timestamp).toStandardHours()
                if (abs(hours.hours) > 8) {
                    // The session header is appended after its items and holds the previous item's
                    // timestamp plus the session's first timestamp.
                    sessions.add(HistoryListItem.HeaderSession(last.timestamp, start!!))
                    start = item.timestamp
                }
            }
            sessions.add(HistoryListItem.Item(item))
            last = item
        }
        // Closes the final session; start is non-null here because the list had at least one item.
        last?.let { sessions.add(HistoryListItem.HeaderSession(it.timestamp, start!!)) }

        // months
        var current = items.first().timestamp.withDayOfMonth(1).withTimeAtStartOfDay()
        // The month walk runs from the first item's month start while that start is before the
        // last item's day.
        val max = items.last().timestamp.withTimeAtStartOfDay()
        Logger.debug("oldest: $current newest: $max")
        val months = mutableListOf<List<History>>()
        while (current.isBefore(max)) {
            // Each window runs from the month start to one second before the next month, with both
            // ends inclusive.
            val nextMonth = current.plusMonths(1).minusSeconds(1)
            Logger.debug("Get header for : " + current + " and: " + nextMonth)
            val itemsForMonth = items.filter { it.timestamp >= current && it.timestamp <= nextMonth }
            // Months with no items get no header.
            if (itemsForMonth.isNotEmpty()) months.add(itemsForMonth)
            current = current.plusMonths(1)
        }
        for (month in months) {
            val first = month.first().timestamp
            val size = month.size
            Logger.debug("header for $first size: $size")
            // Month headers come after all session rows and are keyed by the month's last item
            // timestamp.
            sessions.add(HistoryListItem.HeaderMonth(month.last().timestamp, month))
        }

        sessions // return list with header and items
    }

    /**
     * Items without a location wrapper are dropped, so the map can show fewer points than the
     * list.
     */
    val mapPoints: Flow<List<HistoryWithLocation>> = history.map { items -> items.mapNotNull { item -> item.latLngWrapper?.let { location -> HistoryWithLocation(item, location) } }}

    /**
     * Produces an empty string when the filtered list is empty; otherwise it joins the interval
     * label with a pluralized drink count.
     */
    val summaryText = combine(interval, history) { interval, items ->
        val size = items.size
        if (size == 0) {
            ""
        } else {
            val numberText = " — " + getApplication<Application>().resources.getQuantityString(R.plurals.history_number_of_drinks, size, size)

            when (interval) {
                Interval.DAY -> getStringResource(R.string.last_day) + numberText
                Interval.WEEK -> getStringResource(R.string.last_week) + numberText
                Interval.MONTH -> getStringResource(R.string.last_month) + numberText
                Interval.YEAR -> getStringResource(R.string.last_year) + numberText
                Interval.TOTAL -> getStringResource(R.string.last_total) + numberText
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), "")

    /**
     * Remembers the user state from the last accepted refresh, so an unchanged drinkTimeStart does
     * not trigger a reload.
     */
    private var lastSettings: User? = null

    /**
     * runCatching covers file creation, writing and URI lookup. On failure the error goes to
     * Crashlytics and onIntent is never called. On success onIntent runs on the IO dispatcher,
     * with history.value as the last filtered snapshot.
     */
    suspend fun shareHistory(onIntent: (Intent) -> Unit) {
        val app = getApplication<Application>()
        withContext(Dispatchers.IO) {
            val sendIntent = runCatching {
                val file = exportFile(app)
                file.outputStream().use { outputStream -> HistoryExporter.writeJson(history.value, outputStream) }
                // FileProvider.getUriForFile throws when no provider with this authority covers
                // the cache path; runCatching catches that.
                val contentUri = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", file)
                Intent(Intent.ACTION_SEND).apply {
                    putExtra(Intent.EXTRA_STREAM, contentUri)
                    putExtra(Intent.EXTRA_MIME_TYPES, "text/plain")
                    // Read permission and clipData let the receiving app open the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    clipData = ClipData.newRawUri("", contentUri)
                    type = "text/plain"
                }
            }.onFailure { error ->
                firebaseCrashlytics.logError("Failed to create share history intent", error)
            }
            sendIntent.onSuccess { onIntent(it) }
        }
    }

    /**
     * Builds the file name from the localized interval label with spaces replaced by underscores,
     * so "Last week" gives history_Last_week.json. An existing file is deleted first so each
     * export starts fresh.
     */
    private fun exportFile(context: Context): File {
        // File name
        val intervalName = when (interval.value) {
            Interval.DAY -> getStringResource(R.string.last_day)
            Interval.WEEK -> getStringResource(R.string.last_week)
            Interval.MONTH -> getStringResource(R.string.last_month)
            Interval.YEAR -> getStringResource(R.string.last_year)
            Interval.TOTAL -> getStringResource(R.string.last_total)
        }.plus(".json")

        val fileName = "history_${intervalName}".replace(" ", "_")
        val path = File(context.cacheDir, "history_exported")
        path.mkdirs()
        val file = File(path, fileName)
        if (file.exists()) {
            file.delete()
        }
        return file
    }

    /**
     * Sets loading around the repository delete and returns its Outcome unchanged.
     */
    suspend fun removeHistory(history: History): Outcome<Unit> {
        loading.value = true
        val result = historyRepository.deleteItem(history)
        loading.value = false
        return result
    }

    fun setInterval(newInterval: Interval) {
        interval.value = newInterval
    }

    fun setClusterEnabled(cluster: Boolean) {
        clusterEnabled.value = cluster
    }

    /**
     * Returns early when history tracking is off, when a refresh is already running, or when
     * drinkTimeStart matches the last refresh, unless clear is true.
     */
    fun refresh(clear: Boolean = false) {
        val currentSettings = userRepository.user
        if (!currentSettings.trackHistory) return
        if (refreshJob?.isActive == true) return
        if (lastSettings?.drinkTimeStart == currentSettings.drinkTimeStart && !clear) return
        // Recorded before launching, so a second call with the same drinkTimeStart is skipped even
        // while this one runs.
        lastSettings = currentSettings

        refreshJob = viewModelScope.launch {
            loading.value = true
            if (clear) historyRepository.clearHistory()
            historyRepository.refreshHistory()
            loading.value = false
            // Address lookup is queued only after the history refresh has finished.
            AddressLookupWorker.enqueue(getApplication())
        }
    }

    private fun getStringResource(@StringRes res: Int): String {
        return getApplication<Application>().getString(res)
    }

    /**
     * Passes through to the repository's history opt-in call.
     */
    suspend fun loadUserSettings(): Outcome<UserSettingsDto> {
        return userRepository.optInHistory()
    }

    /**
     * Passes through to the repository's history opt-out call.
     */
    suspend fun loadUserSettingsAlt(): Outcome<UserSettingsDto> {
        return userRepository.optOutHistory()
    }
}
