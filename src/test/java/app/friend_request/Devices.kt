/*
 * Models several signed-in users, each with their own UserStore, BeerApiClient, in-memory
 * databases, request sync, friends and chat repositories and BeerSessionManager, all talking to
 * the one backend that SessionFixture starts. Building a Device logs it in at once and records it,
 * so start must run before any Device is made; stop closes every recorded device's three databases
 * and then the fixture. Tests run their suspend API and database calls through onDevice.
 */
package app.friend_request

import android.content.Context
import androidx.room.Room
import androidx.work.testing.WorkManagerTestInitHelper
import app.analytics.AnalyticsEvents
import app.chat.dao.ChatRepository
import app.converters.PreferenceStore
import app.friend_request.dao.FriendRequestSync
import app.network.BeerApiClient
import app.user.UserStore
import app.username.BeerSessionManager
import app.username.SessionFixture
import auth.session.AuthRepository
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.app.history.HistoryDatabase
import se.pelnoto.beer.room.FriendDatabase

/**
 * Signed-in users, each on a device of their own (store, API client, friend database, request
 * sync, friends repository, session), against one backend stand-in. Firebase, Koin and the
 * stand-in come from [SessionFixture].
 */
class Devices {
    val fixture = SessionFixture()
    val context: Context get() = fixture.context
    /**
     * Devices built so far, kept so stop can close their databases.
     */
    private val open = mutableListOf<Device>()

    fun start() {
        fixture.start()
        // Sets up the test WorkManager on the fixture's context before any device or worker is
        // used.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
    }

    fun stop() {
        open.forEach {
            it.db.close()
            it.chatDb.close()
            it.historyDb.close()
        }
        fixture.stop()
    }

    /**
     * Runs a suspend block through the fixture and returns its result to the calling test.
     */
    fun <T> onDevice(block: suspend () -> T): T = fixture.onDevice(block)

    inner class Device(val email: String) {
        private val analytics = AnalyticsEvents(FirebaseAnalytics.getInstance(context))
        private val crashlytics = FirebaseCrashlytics.getInstance()
        val store = UserStore(context.getSharedPreferences(email, Context.MODE_PRIVATE), crashlytics)
        // BeerApiClient takes its store from Koin when it is built.
        val client: BeerApiClient = run {
            // Rebinds the UserStore in Koin to this device's store just before building the
            // client, so the client captures it; a later Device rebinds it again, but an
            // already-built client keeps the store it took.
            loadKoinModules(module { single { store } })
            BeerApiClient(analytics)
        }
        val db: FriendDatabase = Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).build()
        val sync = FriendRequestSync(db.incomingFriendRequestDao(), client, analytics, db.outgoingFriendRequestDao())
        val friends = FriendsRepository(context, db.friendDao(), client, analytics)
        val chatDb: ChatDatabase = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
        val chat = ChatRepository(chatDb.messageDao, db.friendDao(), client, analytics)
        val historyDb: HistoryDatabase = Room.inMemoryDatabaseBuilder(context, HistoryDatabase::class.java).build()
        val session = BeerSessionManager(
            context, client, analytics, AuthRepository(context), store, SessionFixture.FixedToken, PreferenceStore(context), crashlytics
        )
        // Read through the store each time, so it gives the id the login stored.
        val id: Int get() = store.getUserState().value.id

        init {
            // Recorded before the login, so stop still closes this device's databases if the login
            // throws.
            open += this
            // Logs in with the fixture's ID token for this email, so a Device is signed in as soon
            // as it is constructed.
            onDevice { session.login(listOf("password"), fixture.idToken(email)) }
        }
    }
}
