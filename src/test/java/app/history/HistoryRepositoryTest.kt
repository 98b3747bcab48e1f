/*
 * Runs HistoryRepository against a BackendStub, an in-memory Room database and a signed-in
 * UserStore, and checks that deleting a history event removes it both on the server and locally.
 * setUp points BeerApiClient at the stub before the client is built and registers the store in
 * Koin. It then logs Ann in with an ID token obtained from the stub's identity endpoint. tearDown
 * undoes the static override and stops Koin, so the next test starts from the same state.
 */
package app.history

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import app.analytics.Outcome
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
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.history.HistoryDatabase
import se.pelnoto.beer.common.dto.DrinkReqDto
import se.pelnoto.beer.common.dto.LoginReqDto
import se.pelnoto.beer.common.dto.UserSettingsDto
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class HistoryRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendStub()
    private val db = Room.inMemoryDatabaseBuilder(context, HistoryDatabase::class.java).build()
    /**
     * FirebaseCrashlytics is built by reflection through its non-public constructor, with a null
     * core.
     */
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics::class.java
        .getDeclaredConstructor(CrashlyticsCore::class.java).apply { isAccessible = true }.newInstance(null)
    private val store = UserStore(context.getSharedPreferences("history-test", Context.MODE_PRIVATE), crashlytics)
    private lateinit var client: BeerApiClient
    private lateinit var repository: HistoryRepository

    @Before
    fun setUp() = runBlocking {
        backend.start()
        // baseUrlOverride lives on the companion object, so it has to be set before the client is
        // made and reset in tearDown.
        BeerApiClient.baseUrlOverride = backend.apiBaseUrl
        startKoin { modules(module { single { store } }) }
        val analytics = AnalyticsEvents(FirebaseAnalytics.getInstance(context))
        client = BeerApiClient(analytics)
        repository = HistoryRepository(context, db.historyDao(), client, analytics)
        // A failed login ends setUp with a cast exception.
        store.updateFromLogin((client.userApi.login(LoginReqDto(idToken("ann@example.com"))) as NetworkResponse.Success).body)
    }

    @After
    fun tearDown() {
        db.close()
        stopKoin()
        BeerApiClient.baseUrlOverride = null
        backend.stop()
    }

    /**
     * Signs the e-mail up at the stub's identity toolkit endpoint and returns the idToken field
     * from the JSON reply.
     */
    private fun idToken(email: String): String {
        val request = Request.Builder()
            .url("${backend.identityToolkitBaseUrl}v1/accounts:signUp?key=test")
            .post("""{"email":"$email","password":"secret1","returnSecureToken":true}""".toRequestBody("application/json".toMediaType()))
            .build()
        val json = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return Moshi.Builder().build().adapter(Map::class.java).fromJson(json)!!["idToken"] as String
    }

    @Test
    fun deletedEventLeavesTheServerAndTheDatabase() = runBlocking {
        // Events are kept only for a user who opted in.
        client.userApi.updateSettings(UserSettingsDto(history = 1))
        // The two drink updates are expected to leave two events. Destructuring throws if fewer
        // come back, and sorting by id makes first the event with the lower id.
        client.userApi.updateDrink(DrinkReqDto(drinkStatus = 2, durationMinutes = 60, drinkName = ""))
        client.userApi.updateDrink(DrinkReqDto(drinkStatus = 9, durationMinutes = 60, drinkName = ""))
        repository.refreshHistory()
        val (first, second) = repository.getAllHistory().sortedBy { it.id }

        // Deleting the event with the lower id has to return Success carrying Unit.
        assertEquals(Outcome.Success(Unit), repository.deleteItem(first))

        assertEquals(listOf(second.id), repository.getAllHistory().map { it.id })
        // The server is asked for events from the epoch up to now.
        val onServer = client.userApi.getHistoryEvents(DateTime(0), DateTime.now(), 100, 0) as NetworkResponse.Success
        assertEquals(listOf(second.id), onServer.body.map { it.id })
        // An event the server no longer has is not found, and nothing else goes.
        assertEquals(Outcome.Failure.NotFound, repository.deleteItem(first))
        assertEquals(listOf(second.id), repository.getAllHistory().map { it.id })
    }
}
