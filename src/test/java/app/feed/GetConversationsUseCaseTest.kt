/*
 * Checks how GetConversationsUseCase turns stored chat messages into one conversation per friend.
 * Messages are written straight into an in-memory chat database, so no network sync runs;
 * BeerApiClient is only needed to build ChatRepository and takes its UserStore from Koin, which
 * the test starts and tearDown stops.
 */
package app.feed

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import app.chat.dao.ChatRepository
import app.network.BeerApiClient
import app.user.UserStore
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.chat.InboxMessage
import se.pelnoto.beer.app.chat.OutboxMessage
import se.pelnoto.beer.room.FriendDatabase

@RunWith(RobolectricTestRunner::class)
class GetConversationsUseCaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext<Context>()
        .also { FirebaseApp.initializeApp(it) }
    private val chatDb = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
    private val friendDb = Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).build()

    @After
    fun tearDown() {
        chatDb.close()
        friendDb.close()
        stopKoin()
    }

    /**
     * A fixed base time, so message times differ only by their minute offsets.
     */
    private val t0 = DateTime(2026, 5, 1, 18, 0)
    /**
     * Each inbox message's text is "q" plus its id and it offers the answers Yes and No.
     */
    private fun inbox(id: Int, fromId: Int, name: String, minute: Int) =
        InboxMessage(id, fromId, name, "q$id", t0.plusMinutes(minute), null, listOf("Yes", "No"), null)
    private fun outbox(id: Int, toId: Int, name: String, minute: Int) =
        OutboxMessage(id, toId, name, "q$id", t0.plusMinutes(minute), null, listOf("Yes"), null)

    @Test
    fun conversationsGroupByFriendInboxFirstThenFriendsOnlyWrittenTo() = runBlocking {
        val store = UserStore(context.getSharedPreferences("feed", Context.MODE_PRIVATE), FirebaseCrashlytics.getInstance())
        startKoin { modules(module { single { store } }) }
        val analytics = AnalyticsEvents(FirebaseAnalytics.getInstance(context))
        val chat = ChatRepository(chatDb.messageDao, friendDb.friendDao(), BeerApiClient(analytics), analytics)
        // Bo (7) writes at minutes 10 and 20, Cy (9) at minute 5.
        chatDb.messageDao.storeInboxMessages(listOf(inbox(1, 7, "Bo", 10), inbox(2, 9, "Cy", 5), inbox(3, 7, "Bo", 20)))
        // Cy and Bo were also written to, and Di (8) was only written to, at minutes 30 and 40.
        chatDb.messageDao.storeOutboxMessages(listOf(outbox(4, 9, "Cy", 0), outbox(5, 8, "Di", 30), outbox(6, 7, "Bo", 15), outbox(7, 8, "Di", 40)))

        // Only the first emission of the flow is read.
        val conversations = GetConversationsUseCase(chat).getConversations().first()

        // A friend's received messages come first, then what was sent to them (not merged by time);
        // friends only written to follow the ones who wrote.
        assertEquals(
            listOf(
                SheerFriend(7, "Bo") to listOf("in 1", "in 3", "out 6"),
                SheerFriend(9, "Cy") to listOf("in 2", "out 4"),
                SheerFriend(8, "Di") to listOf("out 5", "out 7"),
            ),
            conversations.map { c ->
                c.friend to c.messages.map { (if (it is InMessage) "in " else "out ") + it.messageContent.messageId }
            }
        )
        // Both directions name the other party.
        assertEquals(listOf(7, 7, 7), conversations[0].messages.map { it.messageContent.friendId })
    }
}
