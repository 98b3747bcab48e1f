/*
 * Tests Bo's FeedViewModel over real repositories, in-memory Room databases and his
 * SessionFixture, with a second BeerApiClient for Ann signed in against the same backend. The init
 * block logs both users in, sends friend requests both ways and stores Ann as Bo's local friend;
 * feed is declared after init, and Kotlin runs property initializers and init blocks in textual
 * order, so the view model is built only once that data exists. Each test has Ann ask a question,
 * syncs Bo's inbox, waits until the feed state shows it, replies through sendReply and checks
 * where the answer ends up.
 */
package app.feed

import android.content.Context
import android.location.Geocoder
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import app.analytics.AnalyticsEvents
import app.chat.dao.ChatRepository
import app.geocode.AddressCache
import app.geocode.AddressResolver
import app.lanrorel.awaitWithMainLooper
import app.nearby.VenueRepository
import app.network.BeerApiClient
import app.user.UserStore
import app.username.SessionFixture
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.app.venues.VenuesDatabase
import se.pelnoto.beer.common.dto.AddFriendRequest
import se.pelnoto.beer.common.dto.LoginReqDto
import se.pelnoto.beer.common.dto.SendChatReq
import se.pelnoto.beer.room.FriendDatabase

@RunWith(RobolectricTestRunner::class)
class FeedViewModelTest {
    // Bo's app, whose feed is under test; Ann asks from her own app against the same stand-in.
    private val bo = SessionFixture().apply { start() }
    private val context = bo.context
    private val analytics = AnalyticsEvents(FirebaseAnalytics.getInstance(context))
    private val friendDb = Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).build()
    private val chatDb = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
    private val venuesDb = Room.inMemoryDatabaseBuilder(context, VenuesDatabase::class.java).build()
    private val boChat = ChatRepository(chatDb.messageDao, friendDb.friendDao(), bo.api, analytics)
    private val annStore = UserStore(context.getSharedPreferences("ann", Context.MODE_PRIVATE), FirebaseCrashlytics.getInstance())
    private val annApi: BeerApiClient

    init {
        // The client takes its store from Koin when built, so Ann's keeps hers.
        stopKoin()
        startKoin { modules(module { single { annStore } }) }
        annApi = BeerApiClient(analytics)
        runBlocking {
            // The cast to NetworkResponse.Success fails the test at once if a login is refused;
            // updateFromLogin fills each store, so later calls go out as that user.
            bo.store.updateFromLogin((bo.api.userApi.login(LoginReqDto(bo.idToken("bo@example.com"))) as NetworkResponse.Success).body)
            annStore.updateFromLogin((annApi.userApi.login(LoginReqDto(bo.idToken("ann@example.com"))) as NetworkResponse.Success).body)
            annApi.userApi.addFriendRequest(AddFriendRequest("bo@example.com", null, "Ann"))
            bo.api.userApi.addFriendRequest(AddFriendRequest("ann@example.com", null, "Bo"))
            // annId reads Ann's store, which her login above has just filled.
            friendDb.friendDao().insert(Friend(annId, "ann@example.com"))
        }
    }

    /**
     * Getters rather than stored values, so each use reads the id the store holds at that moment.
     */
    private val annId get() = annStore.getUserState().value.id
    private val boId get() = bo.store.getUserState().value.id

    private val feed = FeedViewModel(
        MyCardRepository(
            context,
            FriendsRepository(context, friendDb.friendDao(), bo.api, analytics),
            bo.session,
            AddressResolver(context, AddressCache(), Geocoder(context), VenueRepository(bo.api, venuesDb.venueDao(), FirebaseCrashlytics.getInstance()))
        ),
        GetConversationsUseCase(boChat),
        boChat
    )

    @After
    fun tearDown() {
        // Nothing clears the view model here, so its scope is cancelled by hand to stop its
        // coroutines before the databases close.
        feed.viewModelScope.cancel()
        listOf(friendDb, chatDb, venuesDb).forEach { it.close() }
        bo.stop()
    }

    /** Ann asks Bo; Bo's feed shows the question once his inbox is synced. */
    private fun askedQuestion(): InMessage {
        runBlocking {
            annApi.userApi.sendChat(SendChatReq(boId, "Beer at six?", listOf("Yes", "No")))
            boChat.syncAllInbox()
        }
        val state = awaitWithMainLooper { feed.state.first { it.conversations.isNotEmpty() } }
        // single() also asserts there is exactly one conversation holding exactly one message.
        return state.conversations.single().messages.single() as InMessage
    }

    @Test
    fun aReplyPickedInTheFeedReachesTheAsker() {
        val question = askedQuestion()
        assertEquals(listOf("Yes", "No"), question.messageContent.answerOptions)

        feed.sendReply(annId, question.messageContent.messageId, "Yes")

        // Bo's feed shows the answer once the server took it...
        awaitWithMainLooper { feed.state.first { it.conversations.single().messages.single().messageContent.answer == "Yes" } }
        // ...and Ann's app is told by push, and finds it in her outbox.
        val push = bo.backend.pushes("ann@example.com").last()
        assertEquals("chat_reply" to "Yes", push["action"] to push["reply"])
        val outbox = runBlocking { annApi.userApi.getOutbox(boId) } as NetworkResponse.Success
        assertEquals("Yes", outbox.body.single().answer)
    }

    @Test
    fun aReplyTheServerRefusesFreesTheOptionsAgain() {
        val question = askedQuestion()
        // Records each isSendingInProgress value the feed emits for the message; a copy-on-write
        // list, because the collector can add while the wait loop reads.
        val progress = CopyOnWriteArrayList<Boolean>()
        // Unconfined starts collecting at once on the emitting thread, so the short in-progress
        // state is not missed.
        val watcher = CoroutineScope(Dispatchers.Unconfined).launch {
            feed.state.collect { s -> s.conversations.firstOrNull()?.messages?.single()?.let { progress += (it as InMessage).isSendingInProgress } }
        }
        // The stand-in is gone, so the request fails.
        bo.backend.stop()

        feed.sendReply(annId, question.messageContent.messageId, "Yes")

        // Ends only when the flag has been true at least once and the latest value is false:
        // [false, true, false] ends the wait, while [false] or [false, true] keep it going.
        awaitWithMainLooper { while (progress.lastOrNull() != false || true !in progress) delay(10) }
        watcher.cancel()
        // After the refusal the message has no answer, so its options can be picked again.
        assertNull(feed.state.value.conversations.single().messages.single().messageContent.answer)
    }
}
