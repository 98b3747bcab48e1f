package app.chat.dao

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import app.analytics.Outcome
import app.network.BeerApiClient
import app.user.UserStore
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.chat.ChatTemplate
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.common.dto.AddFriendRequest
import se.pelnoto.beer.common.dto.LoginReqDto
import se.pelnoto.beer.room.FriendDatabase
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class ChatRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext<Context>()
        .also { FirebaseApp.initializeApp(it) }
    /**
     * JUnit creates a new instance for each test, so each test gets its own running stub.
     */
    private val stub = BackendStub().apply { start() }
    private val phones = mutableListOf<Phone>()

    /** One user's app: own store, client and databases, signed in at the stand-in. */
    private inner class Phone(val email: String) {
        // Naming the preferences file after the email keeps each phone's stored user state apart.
        val store = UserStore(context.getSharedPreferences(email, Context.MODE_PRIVATE), FirebaseCrashlytics.getInstance())
        val api: BeerApiClient
        val friendDb = Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).build()
        val chatDb = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
        val chat: ChatRepository

        init {
            // This must be set before BeerApiClient is built a few lines down, so the client talks
            // to the stub.
            BeerApiClient.baseUrlOverride = stub.apiBaseUrl
            // The client takes its store from Koin when built, so each phone's client keeps its own.
            stopKoin()
            startKoin { modules(module { single { store } }) }
            val analytics = AnalyticsEvents(FirebaseAnalytics.getInstance(context))
            api = BeerApiClient(analytics)
            chat = ChatRepository(chatDb.messageDao, friendDb.friendDao(), api, analytics)
            // The cast throws if the login did not succeed, so a broken stub fails setup here
            // rather than later in a test.
            runBlocking { store.updateFromLogin((api.userApi.login(LoginReqDto(idToken())) as NetworkResponse.Success).body) }
            phones += this
        }

        // The id is read live from the store, which updateFromLogin filled during init.
        val id get() = store.getUserState().value.id

        private fun idToken(): String {
            val request = Request.Builder().url(stub.identityToolkitBaseUrl + "v1/accounts:signUp")
                .post(JSONObject(mapOf("email" to email, "password" to "secret1")).toString().toRequestBody("application/json".toMediaType()))
                .build()
            // use closes the response, and the non-null body is parsed for the "idToken" that
            // login needs.
            return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getString("idToken") }
        }

        /** Asks [other] and stores them in the friend table, as the friend list's sync does. */
        fun befriend(other: Phone) = runBlocking {
            // Requests go both ways, and friend rows are inserted directly on each side because no
            // friend-list sync runs in these tests.
            api.userApi.addFriendRequest(AddFriendRequest(other.email, null, email))
            other.api.userApi.addFriendRequest(AddFriendRequest(email, null, other.email))
            friendDb.friendDao().insert(Friend(other.id, other.email))
            other.friendDb.friendDao().insert(Friend(id, email))
        }
    }

    @After
    fun tearDown() {
        // Registering each Phone in phones during init is what lets this close every database a
        // test opened.
        phones.forEach { it.friendDb.close(); it.chatDb.close() }
        stopKoin()
        BeerApiClient.baseUrlOverride = null
        stub.stop()
    }

    @Test
    fun aMessageFromSomeoneNotInTheFriendTableIsDropped() = runBlocking {
        val ann = Phone("ann@example.com")
        val bo = Phone("bo@example.com")
        ann.befriend(bo)
        // Only bo's local row for ann is removed, so the server still delivers ann's message to
        // bo.
        bo.friendDb.friendDao().delete(Friend(ann.id, ann.email))

        ann.chat.sendChat(bo.id, "Beer?", listOf("Yes"))
        // The fetch succeeds, but nothing is stored for an unknown sender.
        assertTrue(bo.chat.syncAllInbox() is Outcome.Success)
        assertEquals(emptyList<Any>(), bo.chat.loadInboxMessages())
    }

    @Test
    fun reorderedTemplatesAreRenumberedInTheirNewOrder() = runBlocking {
        val ann = Phone("ann@example.com")
        ann.chat.saveTemplate(ChatTemplate(question = "Beer?", answers = listOf("Yes")))
        ann.chat.saveTemplate(ChatTemplate(question = "Where?", answers = listOf("Pub")))
        // The destructuring takes the templates in their first emitted order: the "Beer?"
        // template, then the "Where?" template.
        val (beer, where) = ann.chat.getTemplates().first()

        // The manage screen saves the list as dragged: ids follow the new order.
        ann.chat.saveTemplates(listOf(where, beer))
        assertEquals(listOf(1 to "Where?", 2 to "Beer?"), ann.chat.getTemplates().first().map { it.id to it.question })
        // After renumbering, id 1 is "Where?", so only "Beer?" may remain.
        ann.chat.deleteTemplate(1)
        assertEquals(listOf("Beer?"), ann.chat.getTemplates().first().map { it.question })
    }
}
