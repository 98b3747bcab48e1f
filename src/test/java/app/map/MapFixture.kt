/*
 * Builds the dependencies the map screens resolve, for Robolectric map tests: in-memory Room
 * databases for friends and history, a UserStore on its own preferences file, a session manager
 * with no signed-in user and fixed push values, and Koin definitions for both view models. A test
 * calls start() before anything else and stop() after, because start() opens the Koin context that
 * stop() closes. Between those calls, store(), storeHistory() and myLocation() seed data.
 * runUntil() pumps the main looper while Room delivers results from its own threads.
 */
package app.map

import account.UserRepository
import android.app.Application
import android.content.Context
import android.location.Location
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import app.converters.PreferenceStore
import app.history.HistoryRepository
import app.history.HistoryViewModel
import app.network.BeerApiClient
import app.push.TokenProvider
import app.ui.ToastHelper
import app.user.UserStore
import app.username.BeerSessionManager
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.app.history.History
import se.pelnoto.beer.app.history.HistoryDatabase
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.dto.UserSettingsDto
import se.pelnoto.beer.room.FriendDatabase

/**
 * The maps' data as the app wires it: friends and history events in Room databases behind their
 * repositories, the session's own location in BeerSessionManager, and the two view models the
 * maps share with their activity (NearbyFriendsViewModel, HistoryViewModel) defined in Koin.
 */
class MapFixture {
    /**
     * The same application context backs the databases, the preferences file and the Firebase
     * setup.
     */
    val context: Application = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).build()
    private val historyDb = Room.inMemoryDatabaseBuilder(context, HistoryDatabase::class.java).build()
    private lateinit var store: UserStore
    lateinit var session: BeerSessionManager
    lateinit var friends: FriendsRepository
    private lateinit var history: HistoryRepository

    fun start() {
        // Firebase keeps one default app per process, and a second initializeApp for it throws.
        // This check lets start() run again in later tests of the same process.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(
                context,
                FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("test").build()
            )
        }
        val crashlytics = FirebaseCrashlytics.getInstance()
        store = UserStore(context.getSharedPreferences("map-test", Context.MODE_PRIVATE), crashlytics)
        val prefs = PreferenceStore(context)
        // Koin runs single and viewModel lambdas only when they are first requested. So session,
        // friends and history, which are assigned only after startKoin, are read at that point.
        // Nothing may resolve them from Koin before start() returns.
        startKoin {
            modules(module {
                single { store }
                single { crashlytics }
                single { prefs }
                single { ToastHelper() }
                single { session }
                single { friends }
                // Each get() is resolved by the parameter's type against the singles declared
                // above.
                viewModel { NearbyFriendsViewModel(context, get(), get()) }
                single { history }
                viewModel { HistoryViewModel(context, get(), get(), get()) }
            })
        }
        val analytics = AnalyticsEvents(FirebaseAnalytics.getInstance(context))
        val api = BeerApiClient(analytics)
        // SignedOut gives the session no user and NoPush gives it fixed push answers, so no
        // sign-in or messaging service is involved.
        session = BeerSessionManager(context, api, analytics, SignedOut, store, NoPush, prefs, crashlytics)
        friends = FriendsRepository(context, db.friendDao(), api, analytics)
        history = HistoryRepository(context, historyDb.historyDao(), api, analytics)
    }

    fun stop() {
        stopKoin()
        // An in-memory database disappears once it is closed, so the next test's start() begins
        // with empty tables.
        db.close()
        historyDb.close()
    }

    /** A friend drinking for the next hour, seen at the given place a minute ago. */
    fun drinking(id: Int, name: String, latitude: Double, longitude: Double) = Friend(
        id, "$name@example.com", name = name,
        drinkTimeStart = DateTime.now().minusMinutes(10), drinkTimeEnd = DateTime.now().plusHours(1),
        lastGlassType = Glass.DrinkType.Beer,
        latitude = latitude, longitude = longitude, accuracy = 20.0, locationTime = DateTime.now().minusMinutes(1)
    )

    /**
     * The DAO insert runs on a blocking coroutine, so the rows exist when store() returns. Flows
     * observing the table still need runUntil to deliver the change.
     */
    fun store(vararg friend: Friend) = runBlocking { db.friendDao().insertAll(friend.toList()) }

    /** History tracking on, and these events stored as the history sync stores them. */
    fun storeHistory(vararg event: History) = runBlocking {
        // The setting goes into the same UserStore that Koin hands out, so any view model reading
        // it sees history tracking on.
        store.updateHistorySetting(UserSettingsDto(history = 1))
        historyDb.historyDao().insertArray(*event)
    }

    /**
     * Only the coordinates and a 5 m accuracy are set; the fix's time fields keep their defaults.
     */
    fun myLocation(latitude: Double, longitude: Double) = session.setLocation(Location("gps").apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 5f
    })

    /** Runs the main looper until [done] holds (Room answers on its own threads in between). */
    fun runUntil(done: () -> Boolean) {
        // Each of the 200 rounds idles the looper, checks the condition, then sleeps 10 ms. That
        // gives the condition roughly two seconds before the AssertionError is thrown.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in time")
    }

    /**
     * Returns no user and ignores listener registration, so the session never receives an
     * authentication change.
     */
    private object SignedOut : UserRepository {
        override val user = null
        override suspend fun logout() {}
        override fun addAuthStateListener(authStateListener: UserRepository.AuthStateListener) {}
        override fun removeAuthStateListener(authStateListener: UserRepository.AuthStateListener) {}
    }

    /**
     * Answers the token and priority requests with constants, so the session needs no messaging
     * service.
     */
    private object NoPush : TokenProvider {
        override suspend fun fetchToken(context: Context?) = ""
        override suspend fun priority() = 0
    }
}
