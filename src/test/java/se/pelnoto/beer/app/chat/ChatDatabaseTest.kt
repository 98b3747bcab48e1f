/*
 * Exercises ChatDatabase's message DAO through Room: templates are stored, numbered, observed and
 * removed, outbox messages are inserted, replaced, observed and deleted, and inbox messages are
 * stored, loaded and cleared. Observed flows are read with first under a 5 s timeout, so a missing
 * emission fails the test instead of hanging it.
 */
package se.pelnoto.beer.app.chat

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatDatabaseTest {

    // Built as the app builds it: Room finds ChatDatabase_Impl by name.
    private val db = Room.databaseBuilder(
        ApplicationProvider.getApplicationContext(), ChatDatabase::class.java, "bwm_chat.db"
    ).build()
    private val dao = db.messageDao

    @After
    fun close() = db.close()

    @Test
    fun templatesAreNumberedStoredObservedAndRemoved() = runBlocking {
        // Opened before the insert, and first waits for an emission that matches.
        val templates = dao.observeTemplates()
        dao.storeTemplates(listOf(
            ChatTemplate(question = "Beer?", answers = listOf("Yes", "No, thanks")),
            ChatTemplate(question = "Where?", answers = null)
        ))
        val stored = withTimeout(5000) { templates.first { it.size == 2 } }
        // id 0 lets the table number the rows; the answers list survives the text column.
        assertEquals(listOf(1, 2), stored.map { it.id })
        assertEquals(listOf("Yes", "No, thanks"), stored[0].answers)
        // A null answer list comes back as null, not as an empty list.
        assertNull(stored[1].answers)

        // Removes the first template, Beer?, by its id.
        dao.removeTemplate(1)
        assertEquals(listOf("Where?"), withTimeout(5000) { templates.first { it.size == 1 } }.map { it.question })
    }

    @Test
    fun messagesKeepTheirTimesAndTheOutboxStoreKeepsTheStoredCopy() = runBlocking {
        // A fixed instant makes the stored times compare exactly.
        val sent = DateTime(1_700_000_000_000L)
        // The answer a,b holds a comma, which checks that the list comes back without being split.
        val question = OutboxMessage(7, 42, "Ann", "Beer?", sent, null, listOf("Yes", "a,b"), null)
        dao.storeOutboxMessages(listOf(question))
        // storeOutboxMessages ignores a message whose id is stored; sendMessage replaces it.
        dao.storeOutboxMessages(listOf(question.copy(message = "ignored")))
        // Data class equality: the first copy is unchanged, so the second store was ignored.
        assertEquals(question, dao.loadOutboxMessage(42))
        val answered = question.copy(answerTime = sent.plusMinutes(1), answer = "Yes")
        dao.sendMessage(answered)
        assertEquals(answered, withTimeout(5000) { dao.observeOutboxMessage(42).first() })
        dao.deleteOutboxMessages(listOf(answered))
        // A deleted message loads as null.
        assertNull(dao.loadOutboxMessage(42))

        val inbox = InboxMessage(3, 42, "Ann", "Beer?", sent, null, listOf("Yes"), null)
        dao.storeInboxMessage(inbox)
        assertEquals(listOf(inbox), dao.loadInboxMessages())
        dao.clearInbox()
        // After clearInbox, the observed inbox emits an empty list.
        assertEquals(emptyList<InboxMessage>(), withTimeout(5000) { dao.observeInboxMessages().first() })
    }
}
