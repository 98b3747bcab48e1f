package app.username

import account.UserRepository
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import app.converters.PreferenceStore
import app.network.BeerApiClient
import app.push.TokenProvider
import app.user.UserStore
import auth.session.AuthRepository
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub

/**
 * A BeerSessionManager wired as the app wires it (default preferences, the GMS auth repository),
 * talking to the backend stand-in on a loopback port. The push token provider hands out a fixed
 * token, so the session start has one to register.
 */
class SessionFixture {
    val context: Context = ApplicationProvider.getApplicationContext()
    val backend = BackendStub()
    lateinit var store: UserStore
    lateinit var api: BeerApiClient
    lateinit var session: BeerSessionManager

    fun start() {
        backend.start()
        BeerApiClient.baseUrlOverride = backend.apiBaseUrl
        if (FirebaseApp.getApps(context).isEmpty()) {
            restoreFirebaseRegistrars()
            FirebaseApp.initializeApp(
                context,
                FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("test").build()
            )
        }
        // what the SDK's init provider does at app start (Robolectric starts no providers)
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(context)
        val crashlytics = FirebaseCrashlytics.getInstance()
        store = UserStore(PreferenceManager.getDefaultSharedPreferences(context), crashlytics)
        startKoin { modules(module { single { store } }) }
        val analytics = AnalyticsEvents(FirebaseAnalytics.getInstance(context))
        api = BeerApiClient(analytics)
        val auth: UserRepository = AuthRepository(context)
        session = BeerSessionManager(context, api, analytics, auth, store, FixedToken, PreferenceStore(context), crashlytics)
    }

    fun stop() {
        stopKoin()
        BeerApiClient.baseUrlOverride = null
        backend.stop()
    }

    /**
     * Runs [block] off the main thread while the main looper keeps turning, as on a device (the
     * session hops to the main thread, e.g. for the Facebook logout).
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> onDevice(block: suspend () -> T): T {
        val call = CoroutineScope(Dispatchers.IO).async { block() }
        val deadline = System.currentTimeMillis() + 20_000
        while (!call.isCompleted) {
            check(System.currentTimeMillis() < deadline) { "no answer in 20 s" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return call.getCompleted()
    }

    /**
     * The build's manifest merge keeps the first library's ComponentDiscoveryService only (firebase-
     * messaging's registrars), so the ones Crashlytics needs are listed again before the
     * Firebase app starts.
     */
    private fun restoreFirebaseRegistrars() {
        val pm = context.packageManager
        val info = pm.getServiceInfo(ComponentName(context, ComponentDiscoveryService::class.java), PackageManager.GET_META_DATA)
        val meta = info.metaData ?: Bundle()
        listOf(
            "com.google.firebase.FirebaseCommonKtxRegistrar",
            "com.google.firebase.crashlytics.CrashlyticsRegistrar",
            "com.google.firebase.installations.FirebaseInstallationsRegistrar",
            "com.google.firebase.sessions.FirebaseSessionsRegistrar",
            "com.google.firebase.datatransport.TransportRegistrar",
            "com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar",
        ).forEach { meta.putString("com.google.firebase.components:$it", "com.google.firebase.components.ComponentRegistrar") }
        info.metaData = meta
        shadowOf(pm).addOrUpdateService(info)
    }

    /** An ID token of a new account at the stand-in's sign-in endpoints. */
    fun idToken(email: String): String {
        val request = Request.Builder()
            .url("${backend.identityToolkitBaseUrl}v1/accounts:signUp?key=test")
            .post("""{"email":"$email","password":"secret1","returnSecureToken":true}""".toRequestBody("application/json".toMediaType()))
            .build()
        val json = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return Moshi.Builder().build().adapter(Map::class.java).fromJson(json)!!["idToken"] as String
    }

    object FixedToken : TokenProvider {
        const val TOKEN = "push-token-1"
        override suspend fun fetchToken(context: Context?) = TOKEN
        override suspend fun priority() = 4
    }
}
