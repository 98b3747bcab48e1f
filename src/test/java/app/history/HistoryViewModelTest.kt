// Waiting test: HistoryViewModel is still left out of the build (its refresh enqueues
// se.pelnoto.beer.app.address.AddressLookupWorker, which waits for FriendNotifier and MainActivity).
// Move this file to src/test/java/app/history/ when HistoryViewModel enters the build; it passed
// against it with that one enqueue line set aside. HistoryExporterTest can go then (same export path).
package app.history

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.room.Room
import androidx.work.testing.WorkManagerTestInitHelper
import app.analytics.AnalyticsEvents
import app.contact.ScreenHost
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.R
import se.pelnoto.beer.app.history.History
import se.pelnoto.beer.app.history.HistoryDatabase
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.dto.DrinkReqDto

@RunWith(RobolectricTestRunner::class)
class HistoryViewModelTest {
    private val host = ScreenHost()
    private val screen = CoroutineScope(Dispatchers.Main)
    private lateinit var dao: HistoryDao
    private lateinit var repository: HistoryRepository
    private lateinit var viewModel: HistoryViewModel

    @Before
    fun setUp() {
        host.start()
        val context = host.fixture.context
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        dao = Room.inMemoryDatabaseBuilder(context, HistoryDatabase::class.java).build().historyDao()
        repository = HistoryRepository(context, dao, host.fixture.api, AnalyticsEvents(FirebaseAnalytics.getInstance(context)))
        viewModel = HistoryViewModel(context as Application, host.session, repository, FirebaseCrashlytics.getInstance())
    }

    @After
    fun tearDown() {
        screen.cancel()
        host.stop()
    }

    @Test
    fun optedInDrinksOfTheDayMakeTheSummary() {
        var summary = ""
        viewModel.summaryText.onEach { summary = it }.launchIn(screen)
        runBlocking {
            viewModel.loadUserSettings()
            repeat(2) { host.fixture.api.userApi.updateDrink(DrinkReqDto(drinkStatus = 2, durationMinutes = 60, drinkName = "")) }
            // the session's user as the check-in leaves it
            host.fixture.store.updateFromUser((host.fixture.api.userApi.getMe() as NetworkResponse.Success).body)
        }

        viewModel.refresh()

        val context = host.fixture.context
        val expected = context.getString(R.string.last_day) + " — " +
            context.resources.getQuantityString(R.plurals.history_number_of_drinks, 2, 2)
        host.waitUntil { summary == expected }
    }

    @Test
    fun listGroupsBySessionAndMonth() {
        val a = History(1, DateTime(2024, 3, 10, 20, 0), Glass.DrinkType.Beer)
        val b = History(2, a.timestamp.plusHours(8).plusMinutes(59), Glass.DrinkType.Beer)
        // nine hours after the last drink: a new session
        val c = History(3, b.timestamp.plusHours(9), Glass.DrinkType.Cider)
        val d = History(4, DateTime(2024, 4, 2, 21, 0), Glass.DrinkType.Shot)
        var items = emptyList<HistoryListItem>()
        viewModel.listItems.onEach { items = it }.launchIn(screen)
        runBlocking {
            viewModel.loadUserSettings()
            dao.insertArray(a, b, c, d)
        }
        viewModel.setInterval(HistoryViewModel.Interval.TOTAL)

        host.waitUntil { items.size == 9 }
        assertEquals(
            listOf(
                HistoryListItem.Item(a), HistoryListItem.Item(b), HistoryListItem.HeaderSession(b.timestamp, a.timestamp),
                HistoryListItem.Item(c), HistoryListItem.HeaderSession(c.timestamp, c.timestamp),
                HistoryListItem.Item(d), HistoryListItem.HeaderSession(d.timestamp, d.timestamp),
                HistoryListItem.HeaderMonth(c.timestamp, listOf(a, b, c)), HistoryListItem.HeaderMonth(d.timestamp, listOf(d)),
            ),
            items
        )
    }

    @Test
    fun exportIsSharedAsJsonThroughTheFileProvider() {
        val drink = History(7, DateTime(2024, 5, 17, 21, 30, DateTimeZone.UTC), Glass.DrinkType.Cider, 18.06, 59.33, 5.0, "Main street")
        var items = emptyList<HistoryListItem>()
        viewModel.listItems.onEach { items = it }.launchIn(screen)
        runBlocking {
            viewModel.loadUserSettings()
            dao.insertArray(drink)
        }
        viewModel.setInterval(HistoryViewModel.Interval.TOTAL)
        host.waitUntil { items.isNotEmpty() }

        var shared: Intent? = null
        runBlocking { viewModel.shareHistory { shared = it } }

        @Suppress("DEPRECATION")
        val uri = shared!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // named after the interval: "All time" gives history_All_time.json
        // the manifest's provider, its authority the running app's package (the application id) + ".fileprovider"
        assertEquals(
            "content://${host.fixture.context.packageName}.fileprovider/history_exported/history_All_time.json",
            uri.toString()
        )
        // Read through the provider as the receiving app does. The stream stays open: closing a
        // provider's descriptor under Robolectric needs java.io opened to it on the JVM command line.
        val json = JSONArray(host.fixture.context.contentResolver.openInputStream(uri)!!.reader().readText())
        val event = json.getJSONObject(0)
        assertEquals(7, event.getInt("id"))
        assertEquals("2024-05-17T21:30:00.000Z", event.getString("timestamp"))
        // The drink type goes out under the JSON name glassType.
        assertEquals("Cider", event.getString("glassType"))
        assertEquals("Main street", event.getString("address"))
    }
}
