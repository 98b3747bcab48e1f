/*
 * Exercises BeerApiClient's userApi end to end against a BackendStub server. It covers sign-up
 * through the server's identity endpoint, login, friend requests, drink check-ins, token renewal,
 * and how responses map to Outcome values. Each simulated device pairs a client with its own
 * UserStore, which the client takes from Koin, so device() must set nextStore before building the
 * client. setUp points the client's base URL at the backend and starts Koin; tearDown undoes both
 * so nothing carries over into later tests.
 */
package app.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import app.analytics.Outcome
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.common.dto.AddFriendRequest
import se.pelnoto.beer.common.dto.DrinkReqDto
import se.pelnoto.beer.common.dto.LoginReqDto
import se.pelnoto.beer.common.dto.LoginRspDto
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class BeerApiClientTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendStub()

    // The store the next BeerApiClient takes from Koin; each signed-in user has their own.
    private lateinit var nextStore: UserStore

    // UserStore reports only identical drink start and end times to Crashlytics, which no test here
    // sends, so it gets an instance without a Firebase app behind it.
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics::class.java
        .getDeclaredConstructor(CrashlyticsCore::class.java).apply { isAccessible = true }.newInstance(null)

    @Before
    fun setUp() {
        backend.start()
        // The override lives on the companion, so every client built during the test talks to this
        // backend until tearDown resets it to null.
        BeerApiClient.baseUrlOverride = backend.apiBaseUrl
        // factory runs its lambda on every request, so each client gets whatever nextStore holds
        // when it is constructed rather than one shared store.
        startKoin { modules(module { factory { nextStore } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
        BeerApiClient.baseUrlOverride = null
        backend.stop()
    }

    /**
     * Bundles one simulated device's account email with that device's client and store.
     */
    private class Device(val email: String, val client: BeerApiClient, val store: UserStore)

    /** A device of [email] with its own store and client; nobody is logged in yet. */
    private fun device(email: String): Device {
        /**
         * Naming the preferences file after the email keeps each device's saved user separate
         * within a test.
         */
        nextStore = UserStore(context.getSharedPreferences(email, Context.MODE_PRIVATE), crashlytics)
        return Device(email, BeerApiClient(AnalyticsEvents(FirebaseAnalytics.getInstance(context))), nextStore)
    }

    /** Signs [email] up at the stand-in and logs the device in as the session start does: login, then `me`. */
    private fun signIn(email: String): Device = device(email).apply {
        runBlocking {
            // login supplies the token and session id, and getMe then fills in the remaining user
            // fields. The Success casts fail the test if either call is refused.
            store.updateFromLogin((client.userApi.login(LoginReqDto(idToken(email))) as NetworkResponse.Success).body)
            store.updateFromUser((client.userApi.getMe() as NetworkResponse.Success).body)
        }
    }

    private fun idToken(email: String): String {
        // Posts a JSON sign-up to the backend's identity endpoint; the idToken in the reply is
        // what login exchanges.
        val request = Request.Builder()
            .url("${backend.identityToolkitBaseUrl}v1/accounts:signUp?key=test")
            .post("""{"email":"$email","password":"secret1","returnSecureToken":true}""".toRequestBody("application/json".toMediaType()))
            .build()
        val json = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        // Moshi's Map adapter parses the reply into a plain map, and the token is read by key and
        // cast to String.
        return Moshi.Builder().build().adapter(Map::class.java).fromJson(json)!!["idToken"] as String
    }

    /**
     * Each device sends a request to the other. As the next test shows, the second request accepts
     * the first, so both become friends.
     */
    private fun befriend(a: Device, b: Device) = runBlocking {
        a.client.userApi.addFriendRequest(AddFriendRequest(b.email, null, "A"))
        b.client.userApi.addFriendRequest(AddFriendRequest(a.email, null, "B"))
    }

    @Test
    fun loginThenMeCarriesTheStoredToken() = runBlocking {
        val ann = device("ann@example.com")
        // toResult converts the NetworkResponse to an Outcome, which the assertions then cast.
        val login = ann.client.userApi.login(LoginReqDto(idToken("ann@example.com"))).toResult()
        ann.store.updateFromLogin((login as Outcome.Success).data)

        val me = ann.client.userApi.getMe().toResult()

        assertEquals("ann@example.com", (me as Outcome.Success).data.email)
        // The id must equal the one the backend assigned to that email.
        assertEquals(backend.userId("ann@example.com"), me.data.id)
    }

    @Test
    fun friendRequestAcceptedMakesBothFriends() = runBlocking {
        val ann = signIn("ann@example.com")
        val bob = signIn("bob@example.com")

        assertTrue(ann.client.userApi.addFriendRequest(AddFriendRequest("bob@example.com", null, "Ann")) is NetworkResponse.Success)
        val incoming = (bob.client.userApi.getIncomingRequests().toResult() as Outcome.Success).data
        assertEquals(listOf("ann@example.com"), incoming.map { it.email })

        // Accepting is asking back.
        bob.client.userApi.addFriendRequest(AddFriendRequest("ann@example.com", null, "Bob"))

        val annFriends = (ann.client.userApi.getFriends(false).toResult() as Outcome.Success).data
        assertEquals(listOf("bob@example.com"), annFriends.map { it.email })
        // Once the request is accepted, no request stays pending on either side.
        assertTrue((bob.client.userApi.getIncomingRequests().toResult() as Outcome.Success).data.isEmpty())
        assertTrue((ann.client.userApi.getOutgoingRequests().toResult() as Outcome.Success).data.isEmpty())
    }

    @Test
    fun drinkCheckInIsSeenByTheFriend() = runBlocking {
        val ann = signIn("ann@example.com")
        val bob = signIn("bob@example.com")
        befriend(ann, bob)
        // Before any check-in, the list fetched with true is empty even though the two are
        // friends.
        assertTrue((bob.client.userApi.getFriends(true).toResult() as Outcome.Success).data.isEmpty())

        ann.client.userApi.updateDrink(DrinkReqDto(drinkStatus = 2, durationMinutes = 60, drinkName = "Stout"))

        val drinking = (bob.client.userApi.getFriends(true).toResult() as Outcome.Success).data.single()
        assertEquals("ann@example.com", drinking.email)
        // The assertions expect lastGlassType to come back equal to the drinkStatus sent, and the
        // drink name to come back as customDrink.
        assertEquals(2, drinking.lastGlassType)
        assertEquals("Stout", drinking.customDrink)
        assertTrue(drinking.endTime!!.isAfterNow)
    }

    @Test
    fun badTokenIsRenewedWithTheSessionId() = runBlocking {
        val ann = signIn("ann@example.com")
        val user = ann.store.getUserState().value
        // Keeps the same id, email, name, username and session id, and replaces only the JWT with
        // one the backend rejects.
        ann.store.updateFromLogin(LoginRspDto(user.id, "bad-token", user.email!!, user.name, user.username, user.sessionId!!))

        // The call still succeeds because the client obtains a new token using the stored session
        // id. The store then holds that new token.
        assertTrue(ann.client.userApi.getMe() is NetworkResponse.Success)
        assertNotEquals("bad-token", ann.store.getUserState().value.jwtToken)
        assertTrue(ann.store.getUserState().value.hasJwtToken())
    }

    @Test
    fun rejectedTokenAndSessionLogOut() = runBlocking {
        val ann = signIn("ann@example.com")
        // The backend ends the session (as a logout elsewhere does): its token and session id are refused.
        ann.client.userApi.logout()

        val me = ann.client.userApi.getMe()

        // The server now refuses both the token and the session id, so the client returns the 401,
        // and toResult maps it to Unauthorized.
        assertEquals(401, (me as NetworkResponse.ServerError).code)
        assertEquals(Outcome.Failure.Unauthorized, me.toResult())
        // After that refusal the store holds neither a token nor a session id.
        assertFalse(ann.store.getUserState().value.hasJwtToken())
        assertEquals(null, ann.store.getUserState().value.sessionId)
    }

    @Test
    fun unknownUsernameIsNotFound() = runBlocking {
        val ann = signIn("ann@example.com")

        // An unknown name gets a 404, which toResult maps to NotFound.
        assertEquals(Outcome.Failure.NotFound, ann.client.userApi.getPublicUserInfo("nobody").toResult())
        // A 404 is not an authentication failure: the session stays.
        assertTrue(ann.store.getUserState().value.hasJwtToken())
    }
}
