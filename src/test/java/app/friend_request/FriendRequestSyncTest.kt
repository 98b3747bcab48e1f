package app.friend_request

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.analytics.AnalyticsEvents
import app.analytics.Outcome
import app.friend_request.dao.FriendRequestSync
import app.network.BeerApiClient
import app.user.UserStore
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.haroldadmin.cnradapter.NetworkResponse
import com.squareup.moshi.Moshi
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.friend_request.FetchRequestsWork
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.common.dto.AddFriendRequest
import se.pelnoto.beer.common.dto.LoginReqDto
import se.pelnoto.beer.room.FriendDatabase
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class FriendRequestSyncTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendStub()

    // The device whose store and sync Koin hands out (BeerApiClient takes the store, the worker the sync).
    private lateinit var current: Device
    private val devices = mutableListOf<Device>()

    // UserStore only reports to Crashlytics on odd drink times: an instance without a Firebase app does.
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics::class.java
        .getDeclaredConstructor(CrashlyticsCore::class.java).apply { isAccessible = true }.newInstance(null)

    private inner class Device(val email: String) {
        val store = UserStore(context.getSharedPreferences(email, Context.MODE_PRIVATE), crashlytics)
        val db: FriendDatabase = Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).build()
        val client: BeerApiClient
        val sync: FriendRequestSync

        init {
            current = this
            devices += this
            val analytics = AnalyticsEvents(FirebaseAnalytics.getInstance(context))
            client = BeerApiClient(analytics)
            sync = FriendRequestSync(db.incomingFriendRequestDao(), client, analytics, db.outgoingFriendRequestDao())
            runBlocking { store.updateFromLogin((client.userApi.login(LoginReqDto(idToken(email))) as NetworkResponse.Success).body) }
        }
    }

    @Before
    fun setUp() {
        backend.start()
        BeerApiClient.baseUrlOverride = backend.apiBaseUrl
        startKoin { modules(module { factory { current.store }; factory { current.sync } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
        devices.forEach { it.db.close() }
        BeerApiClient.baseUrlOverride = null
        backend.stop()
    }

    private fun idToken(email: String): String {
        val request = Request.Builder()
            .url("${backend.identityToolkitBaseUrl}v1/accounts:signUp?key=test")
            .post("""{"email":"$email","password":"secret1","returnSecureToken":true}""".toRequestBody("application/json".toMediaType()))
            .build()
        val json = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return Moshi.Builder().build().adapter(Map::class.java).fromJson(json)!!["idToken"] as String
    }

    @Test
    fun fetchRequestsWorkStoresBothLists() = runBlocking {
        val ann = Device("ann@example.com")
        val bob = Device("bob@example.com")
        ann.client.userApi.addFriendRequest(AddFriendRequest("bob@example.com", null, "Ann"))

        for (device in listOf(ann, bob)) {
            current = device
            val result = TestListenableWorkerBuilder<FetchRequestsWork>(context).build().doWork()
            assertTrue(result is ListenableWorker.Result.Success)
        }

        assertEquals(listOf("ann@example.com"), bob.db.incomingFriendRequestDao().loadIncomingRequests().map { it.email })
        assertEquals(listOf("bob@example.com"), ann.db.outgoingFriendRequestDao().loadOutgoingRequests().map { it.email })
        assertTrue(ann.db.incomingFriendRequestDao().loadIncomingRequests().isEmpty())
    }

    @Test
    fun syncDropsRowsTheServerLacksAndKeepsTheLocalFlag() = runBlocking {
        val ann = Device("ann@example.com")
        val bob = Device("bob@example.com")
        ann.client.userApi.addFriendRequest(AddFriendRequest("bob@example.com", null, "Ann"))
        val annId = backend.userId("ann@example.com")!!
        val dao = bob.db.incomingFriendRequestDao()
        dao.insertIncomingRequests(
            IncomingFriendRequest(annId, "old@example.com", "Old", null, dismissed = 1),
            IncomingFriendRequest(999, "gone@example.com", "Gone", null, dismissed = 0)
        )

        assertTrue(bob.sync.syncIncomingRequests() is Outcome.Success)

        val stored = dao.loadIncomingRequests().single()
        assertEquals(annId, stored.id)
        assertEquals("ann@example.com", stored.email)
        assertEquals(1, stored.dismissed)
    }

    @Test
    fun dismissKeepsTheRowWhenTheServerRefuses() = runBlocking {
        val bob = Device("bob@example.com")
        val dao = bob.db.incomingFriendRequestDao()
        dao.insertIncomingRequests(IncomingFriendRequest(999, "gone@example.com", "Gone", null, dismissed = 0))

        assertEquals(Outcome.Failure.NotFound, bob.sync.dismissIncomingRequest(999))
        assertEquals(listOf(999), dao.loadIncomingRequests().map { it.id })
        assertTrue(bob.sync.dismissIncomingRequest(5) is Outcome.Failure.MessageError)
    }
}
