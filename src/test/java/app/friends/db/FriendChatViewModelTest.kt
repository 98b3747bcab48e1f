/*
 * Checks a question with answer options going from Ann to Bo through FriendChatViewModel, against
 * a BackendStub started when the test class is built. infoOf makes a view model for one user and
 * waits until it emits the friend. The test then follows the question from Ann's outbox to Bo's
 * inbox, and Bo's reply back to Ann as a push. It waits with eventually at each step because the
 * work is asynchronous.
 */
package app.friends.db

import app.analytics.Outcome
import app.ui.QrCodeGenerator
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.friends.AppUser
import se.pelnoto.beer.app.friends.AppUser.Companion.eventually
import se.pelnoto.beer.app.friends.Friend
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class FriendChatViewModelTest {
    private val stub = BackendStub().apply { start() }
    private val users = AppUser.friends(stub)
    private val ann = users.first
    private val bo = users.second

    @After
    fun tearDown() {
        // The users are closed while the backend they talk to is still running.
        ann.close()
        bo.close()
        stub.stop()
    }

    /** The friend info screen's view model of [user] about [friendId], and the friend it shows. */
    private fun infoOf(user: AppUser, friendId: Int): Pair<FriendChatViewModel, Friend> {
        val info = FriendChatViewModel(user.context, friendId, user.friends, user.chat, QrCodeGenerator(QRCodeWriter()))
        return info to eventually { info.getFriend().first() }
    }

    @Test
    fun templateQuestionIsSentAndAnswered() {
        val (annInfo, _) = infoOf(ann, bo.id)
        assertTrue(runBlocking { annInfo.sendMessageWithAnswers("Beer at six?", listOf("Yes", "No")) } is Outcome.Success)
        val asked = eventually { annInfo.getOutboxMessages().first() }
        assertEquals("Beer at six?" to listOf("Yes", "No"), asked.message to asked.answerOptions)

        // Bo opens Ann's info: the question is fetched and offered with its answers.
        val (boInfo, _) = infoOf(bo, ann.id)
        val question = eventually { boInfo.getInboxMessages().first() }
        assertEquals("Beer at six?" to listOf("Yes", "No"), question.message to question.answerOptions)
        assertTrue(runBlocking { boInfo.replyToInboxMessage(question.id, "Yes") } is Outcome.Success)

        // Answered: Bo's screen no longer offers it, and Ann is told the answer.
        eventually { if (boInfo.getInboxMessages().first() == null) true else null }
        // The last push recorded for Ann's e-mail has to carry the chosen answer.
        val reply = stub.pushes(ann.email).last()
        assertEquals("chat_reply" to "Yes", reply["action"] to reply["reply"])
    }
}
