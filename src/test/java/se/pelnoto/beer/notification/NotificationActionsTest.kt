/*
 * Drives notification buttons end to end. Pushes are delivered first so that real notifications
 * exist, and f.tap then fires one of their action or delete intents as Bo. Each test checks the
 * local friend state and the notification, then the queued work and the push the backend sends to
 * the other user. Worker tests expect runWork on one worker class to yield a single SUCCEEDED
 * state before they read that push.
 */
package se.pelnoto.beer.notification

import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import app.analytics.AnalyticsEvents.FriendMethod
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.app.friend_request.FetchRequestsWork
import se.pelnoto.beer.backend.AddFriendWorker
import se.pelnoto.beer.backend.DismissFriendWorker
import se.pelnoto.beer.backend.PushFixture
import se.pelnoto.beer.backend.SendChatMessageWork
import se.pelnoto.beer.backend.SendMessageService
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.dto.DrinkReqDto

/** Bo taps the buttons of the notifications his pushes posted; the workers reach the backend. */
@RunWith(RobolectricTestRunner::class)
class NotificationActionsTest {
    private val f = PushFixture()

    @After
    fun tearDown() = f.close()

    /**
     * Returns the drinking notification posted on Bo's device. This time no location is sent with
     * the drink.
     */
    private fun annDrinkingShown() = runBlocking {
        f.ann.api.userApi.updateDrink(DrinkReqDto(Glass.DrinkType.Beer.serverConstant, 60, null, "IPA"))
    }.let {
        f.deliverFcm(f.bo, f.lastPush(f.bo))
        f.notification("tag_friend_drinking", f.ann.id)!!
    }

    /**
     * Whether Bo's local data still counts Ann's drinking notification as showing.
     */
    private fun annShownOnBo() = runBlocking { f.bo.friends.getFriendById(f.ann.id) }!!.isNotificationShowing

    private fun cyAsksBo() = runBlocking { f.cy.friends.addFriend(f.bo.email, "Cy", FriendMethod.USERNAME) }.let {
        f.deliverFcm(f.bo, f.lastPush(f.bo))
        f.notification("tag_new_friend", f.cy.id)!!
    }

    @Test
    fun cheersIsSentToTheFriend() {
        // actions[0] is the cheers button.
        f.tap(f.bo, annDrinkingShown().actions[0].actionIntent)

        assertNull(f.notification("tag_friend_drinking", f.ann.id))
        // The tap removes the notification and clears the showing flag before any work runs.
        assertFalse(annShownOnBo())
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), f.runWork(SendMessageService::class.java))
        val push = f.lastPush(f.ann)
        // The push sent to Ann carries Bo's id, the cheers text and type 1. Sit tight uses type 2.
        assertEquals(listOf("message", "${f.bo.id}", "\uD83C\uDF7B Cheers!", "1"), listOf(push["action"], push["id"], push["message"], push["type"]))
    }

    @Test
    fun sitTightIsSentToTheFriend() {
        f.tap(f.bo, annDrinkingShown().actions[1].actionIntent)

        assertEquals(listOf(WorkInfo.State.SUCCEEDED), f.runWork(SendMessageService::class.java))
        val push = f.lastPush(f.ann)
        assertEquals(listOf("\uD83E\uDE91 Sit tight, I'm coming!", "2"), listOf(push["message"], push["type"]))
    }

    @Test
    fun swipingTheDrinkerAwayHidesTheFriend() {
        // deleteIntent is what a swipe fires. It clears the flag and queues no message.
        f.tap(f.bo, annDrinkingShown().deleteIntent)

        assertFalse(annShownOnBo())
        assertEquals(0, f.enqueued(SendMessageService::class.java))
    }

    @Test
    fun dismissGroupHidesEveryFriend() {
        annDrinkingShown()
        // Sends the group-dismiss action straight to the receiver with Ann's id. The assertion
        // expects her flag cleared.
        f.bo.context.sendBroadcast(
            Intent(f.bo.context, NotificationActionBroadcastReceiver::class.java)
                .setAction("se.pelnoto.beer.action.DISMISS_GROUP").putExtra("id", f.ann.id)
        )
        // Broadcasts are delivered on the main looper, so it is idled before asserting.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(annShownOnBo())
    }

    @Test
    fun acceptMakesThemFriends() {
        // actions[1] is Accept, following the Ignore, Accept order.
        f.tap(f.bo, cyAsksBo().actions[1].actionIntent)

        assertNull(f.notification("tag_new_friend", f.cy.id))
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), f.runWork(AddFriendWorker::class.java))
        val push = f.lastPush(f.cy)
        // Cy learns of the acceptance through a new-request push with accepted set to "1" and Bo's
        // id.
        assertEquals(listOf("new-request", "${f.bo.id}", "1"), listOf(push["action"], push["id"], push["accepted"]))
    }

    @Test
    fun ignoreDismissesTheRequest() {
        val request = cyAsksBo()
        // Runs the request fetch that the push queued before Ignore is tapped.
        f.runWork(FetchRequestsWork::class.java)
        f.tap(f.bo, request.actions[0].actionIntent)

        assertEquals(listOf(WorkInfo.State.SUCCEEDED), f.runWork(DismissFriendWorker::class.java))
        // After the dismiss, the backend lists no incoming requests for Bo.
        val incoming = runBlocking { f.bo.api.userApi.getIncomingRequests() } as NetworkResponse.Success
        assertEquals(emptyList<Any>(), incoming.body)
    }

    @Test
    fun chatAnswerIsSentAsTheReply() {
        runBlocking { f.ann.chat.sendChat(f.bo.id, "Beer at six?", listOf("Yes", "No")) }
        f.deliverFcm(f.bo, f.lastPush(f.bo))
        // With answers Yes and No, actions[1] sends No.
        f.tap(f.bo, f.notification("tag_chat_message", f.ann.id)!!.actions[1].actionIntent)

        assertNull(f.notification("tag_chat_message", f.ann.id))
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), f.runWork(SendChatMessageWork::class.java))
        val push = f.lastPush(f.ann)
        // The reply push carries the original question and the chosen answer.
        assertEquals(listOf("chat_reply", "Beer at six?", "No"), listOf(push["action"], push["question"], push["reply"]))
    }
}
