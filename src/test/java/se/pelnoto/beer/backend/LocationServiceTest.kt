/*
 * Runs LocationService under Robolectric against the API of BackendStub and checks when a GPS fix
 * reaches a friend through the backend. setUp initializes a FirebaseApp only if none exists,
 * starts the stub and points BeerApiClient at it. It starts Koin with a factory returning
 * nextStore and a single returning session; both are assigned later by signIn and annWithFriendBo.
 * It also grants fine location and enables the GPS provider. Each test sets up two friends, binds
 * the service, simulates a fix, and advances fake time with runFor. It then reads the location
 * back as the friend sees it through getFriends.
 */
package se.pelnoto.beer.backend

import account.UserRepository
import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import app.converters.PreferenceStore
import app.location.HmsLocationManager
import app.location.LocationProvider
import app.network.BeerApiClient
import app.push.TokenProvider
import app.user.UserStore
import app.username.BeerSessionManager
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.haroldadmin.cnradapter.NetworkResponse
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.common.dto.AddFriendRequest
import se.pelnoto.beer.common.dto.DrinkReqDto
import se.pelnoto.beer.common.dto.FriendDto
import se.pelnoto.beer.common.dto.LoginReqDto
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val backend = BackendStub()
    /**
     * These lateinit fields are read only when Koin resolves them, so they must be assigned before
     * the service asks for them.
     */
    private lateinit var crashlytics: FirebaseCrashlytics
    private lateinit var nextStore: UserStore
    private lateinit var session: BeerSessionManager

    /**
     * One signed-in user: each device has its own API client and a store on its own
     * SharedPreferences file.
     */
    private class Device(val email: String, val client: BeerApiClient, val store: UserStore)

    @Before
    fun setUp() {
        /**
         * initializeApp refuses a second default app, so it is called only when none exists yet.
         */
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(
                context,
                FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("test").build()
            )
        }
        crashlytics = FirebaseCrashlytics.getInstance()
        backend.start()
        BeerApiClient.baseUrlOverride = backend.apiBaseUrl
        startKoin {
            modules(module {
                // A factory, so each resolution returns whatever nextStore holds at that moment:
                // the store of the last device signed in.
                factory { nextStore }
                single { crashlytics }
                single { PreferenceStore(context) }
                single { session }
                single<LocationProvider> { HmsLocationManager(context) }
            })
        }
        /**
         * The fine location permission and an enabled GPS provider let the shadow LocationManager
         * serve the service's requests.
         */
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        BeerApiClient.baseUrlOverride = null
        backend.stop()
    }

    /** Signs [email] up at the stand-in and in on a device of its own: login, then `me`. */
    private fun signIn(email: String): Device {
        // Assigned before the client is built, so anything resolving UserStore from Koin from here
        // on gets this device's store.
        nextStore = UserStore(context.getSharedPreferences(email, Context.MODE_PRIVATE), crashlytics)
        val device = Device(email, BeerApiClient(AnalyticsEvents(FirebaseAnalytics.getInstance(context))), nextStore)
        runBlocking {
            // A login with an ID token from the stub, then getMe; each cast fails the test if the
            // response is not a success.
            device.store.updateFromLogin((device.client.userApi.login(LoginReqDto(idToken(email))) as NetworkResponse.Success).body)
            device.store.updateFromUser((device.client.userApi.getMe() as NetworkResponse.Success).body)
        }
        return device
    }

    private fun idToken(email: String): String {
        // Signs the email up at the stub's accounts:signUp endpoint with a fixed password and
        // returns the idToken field of the JSON reply.
        val request = Request.Builder()
            .url("${backend.identityToolkitBaseUrl}v1/accounts:signUp?key=test")
            .post("""{"email":"$email","password":"secret1","returnSecureToken":true}""".toRequestBody("application/json".toMediaType()))
            .build()
        val json = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return Moshi.Builder().build().adapter(Map::class.java).fromJson(json)!!["idToken"] as String
    }

    /** Ann on this device's session, drinking (drink end ahead) or not, and Bo, her friend, who sees her data. */
    private fun annWithFriendBo(drinking: Boolean = true): Device {
        // Bo signs in first, so nextStore ends up as Ann's store.
        val bo = signIn("bo@example.com")
        val ann = signIn("ann@example.com")
        runBlocking {
            // Each user sends the other a friend request, so the friendship runs both ways.
            ann.client.userApi.addFriendRequest(AddFriendRequest("bo@example.com", null, "Ann"))
            bo.client.userApi.addFriendRequest(AddFriendRequest("ann@example.com", null, "Bo"))
            if (drinking) {
                val drink = ann.client.userApi.updateDrink(DrinkReqDto(1, 30, drinkName = "Beer"))
                // The store takes the user returned by the drink update, so the session sees the
                // drink that was just set.
                ann.store.updateFromUser((drink as NetworkResponse.Success).body)
            }
        }
        // The session runs on Ann's client and store, with a repository that has no user and a
        // token provider that makes no network call.
        session = BeerSessionManager(
            context, ann.client, AnalyticsEvents(FirebaseAnalytics.getInstance(context)), SignedOut,
            ann.store, NoPush, PreferenceStore(context), crashlytics
        )
        return bo
    }

    /**
     * The fix has 8 m accuracy; both its wall-clock time and its elapsed-realtime stamp are moved
     * back by ageMinutes, so with ageMinutes = 11 both clocks put it 11 minutes in the past.
     */
    private fun fix(latitude: Double, longitude: Double, ageMinutes: Long = 0) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 8f
        time = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(ageMinutes)
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() - TimeUnit.MINUTES.toNanos(ageMinutes)
    }

    /**
     * single() fails unless Bo has exactly one friend.
     */
    private fun annAsSeenBy(bo: Device): FriendDto = runBlocking {
        (bo.client.userApi.getFriends(false) as NetworkResponse.Success).body.single()
    }

    /** Runs the main looper for [seconds] of fake time, letting the backend calls answer in between. */
    private fun runFor(seconds: Long) {
        // Ten steps of 100 ms for each second: runFor(5) takes 50 steps, or 5 s of looper time,
        // with a 5 ms real sleep after each so that backend replies on other threads can arrive.
        repeat(seconds.toInt() * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    @Test
    fun fixWhileDrinkingReachesFriendsAfterTenSeconds() {
        val bo = annWithFriendBo()
        val service = Robolectric.buildService(LocationService::class.java).create().bind()
        shadowOf(Looper.getMainLooper()).idle()

        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(fix(59.33, 18.07))
        // After 5 s the session already holds the fix, but the friend sees no position yet.
        runFor(5)
        assertEquals(59.33, session.locationState.value!!.latitude, 1e-9)
        assertNull(annAsSeenBy(bo).latitude)

        // Another 6 s makes 11 s in all, past ten seconds, and the position has now reached the
        // friend.
        runFor(6)
        val ann = annAsSeenBy(bo)
        assertEquals(59.33, ann.latitude!!, 1e-9)
        assertEquals(18.07, ann.longitude!!, 1e-9)
        service.destroy()
    }

    @Test
    fun withoutADrinkTheFixIsPublishedButNotSent() {
        val bo = annWithFriendBo(drinking = false)
        Robolectric.buildService(LocationService::class.java).create().bind()
        shadowOf(Looper.getMainLooper()).idle()

        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(fix(59.33, 18.07))
        // Even after 11 s, the same time that was enough for the fix to be sent while drinking,
        // nothing reaches the friend.
        runFor(11)

        assertEquals(59.33, session.locationState.value!!.latitude, 1e-9)
        assertNull(annAsSeenBy(bo).latitude)
    }

    @Test
    fun staleFixIsDropped() {
        val bo = annWithFriendBo()
        Robolectric.buildService(LocationService::class.java).create().bind()
        shadowOf(Looper.getMainLooper()).idle()

        // An 11-minute-old fix is neither published to the session nor sent.
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(fix(59.33, 18.07, ageMinutes = 11))
        runFor(11)

        assertNull(session.locationState.value)
        assertNull(annAsSeenBy(bo).latitude)
    }

    /**
     * Reports no user and ignores listeners.
     */
    private object SignedOut : UserRepository {
        override val user = null
        override suspend fun logout() {}
        override fun addAuthStateListener(authStateListener: UserRepository.AuthStateListener) {}
        override fun removeAuthStateListener(authStateListener: UserRepository.AuthStateListener) {}
    }

    /**
     * Answers with fixed values, making no network call for a token.
     */
    private object NoPush : TokenProvider {
        override suspend fun fetchToken(context: Context?) = ""
        override suspend fun priority() = 0
    }
}
