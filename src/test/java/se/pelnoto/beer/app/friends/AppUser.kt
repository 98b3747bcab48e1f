package se.pelnoto.beer.app.friends

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import app.analytics.AnalyticsEvents
import app.chat.dao.ChatRepository
import app.network.BeerApiClient
import app.user.UserStore
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.common.dto.LoginReqDto
import se.pelnoto.beer.common.dto.SetStringDataReq
import se.pelnoto.beer.room.FriendDatabase
import stubs.backend.BackendStub

/**
 * One signed-in user of the app against the backend stand-in: the app's own client, databases and
 * repositories, each user with their own. Sign-in goes through the stand-in's account endpoint and
 * the app's login call.
 */
class AppUser(stub: BackendStub, val email: String, val name: String) {
    val context: Application = ApplicationProvider.getApplicationContext()
    val store: UserStore
    val api: BeerApiClient
    val analytics = AnalyticsEvents(FirebaseAnalytics.getInstance(context))
    val friendDb = Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).build()
    val chatDb = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
    val friends: FriendsRepository
    val chat: ChatRepository
    val id: Int

    init {
        store = UserStore(context.getSharedPreferences("user_$email", Context.MODE_PRIVATE), FirebaseCrashlytics.getInstance())
        BeerApiClient.baseUrlOverride = stub.apiBaseUrl
        // The client takes its UserStore from Koin when it is built, so each user's client keeps its own.
        stopKoin()
        startKoin { modules(module { single { store } }) }
        api = BeerApiClient(analytics)
        val login = runBlocking { api.userApi.login(LoginReqDto(signUp(stub))) }
        store.updateFromLogin((login as NetworkResponse.Success).body)
        runBlocking { api.userApi.updateName(SetStringDataReq(name)) }
        id = store.getUserState().value.id
        friends = FriendsRepository(context, friendDb.friendDao(), api, analytics)
        chat = ChatRepository(chatDb.messageDao, friendDb.friendDao(), api, analytics)
    }

    private fun signUp(stub: BackendStub): String {
        val body = JSONObject(mapOf("email" to email, "password" to "secret123", "returnSecureToken" to true))
        val request = Request.Builder().url(stub.identityToolkitBaseUrl + "v1/accounts:signUp")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getString("idToken") }
    }

    fun close() {
        friendDb.close()
        chatDb.close()
        stopKoin()
        BeerApiClient.baseUrlOverride = null
    }

    companion object {
        /**
         * Lets the main looper run (view model scopes and Room's main-thread hops) until [value]
         * gives non-null, at most 5 s.
         */
        fun <T : Any> eventually(value: suspend () -> T?): T {
            val deadline = System.currentTimeMillis() + 5000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                runBlocking { value() }?.let { return it }
                if (System.currentTimeMillis() > deadline) throw AssertionError("nothing within 5 s")
                Thread.sleep(10)
            }
        }

        /** The Firebase app and the test WorkManager every user's services need. */
        fun setUpApp() {
            val context = ApplicationProvider.getApplicationContext<Application>()
            FirebaseApp.initializeApp(context)
            WorkManagerTestInitHelper.initializeTestWorkManager(context)
        }

        /** Two users who are friends: [a] asked [b] by email and [b] accepted by asking back. */
        fun friends(stub: BackendStub): Pair<AppUser, AppUser> {
            setUpApp()
            val a = AppUser(stub, "ann@example.com", "Ann")
            val b = AppUser(stub, "bo@example.com", "Bo")
            runBlocking {
                a.friends.addFriend(b.email, b.name, AnalyticsEvents.FriendMethod.USERNAME)
                b.friends.addFriend(a.email, a.name, AnalyticsEvents.FriendMethod.REQUEST_ACCEPTED)
                a.friends.pruneFriends(onlyDrinking = false)
            }
            return a to b
        }
    }
}
