/*
 * Drives push handling end to end under Robolectric. One fixture user does a real action through
 * its API, such as sending a message, starting a drink, chatting or adding a friend. lastPush then
 * returns the payload the backend produced for the receiver, and deliverFcm hands it to that
 * user's push service. Each test checks both sides of the handling: what was stored in the
 * receiver's local friend or chat data, and which notification was posted under a tag and sender
 * id. Some tests hand-build or alter payloads instead, and one routes the same payload through the
 * Huawei service class.
 */
package se.pelnoto.beer.backend

import android.content.Intent
import android.os.Bundle
import app.analytics.AnalyticsEvents.FriendMethod
import app.analytics.AnalyticsEvents.MessageSource
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.address.AddressLookupWorker
import se.pelnoto.beer.app.friend_request.FetchRequestsWork
import se.pelnoto.beer.app.friends.AppUser
import se.pelnoto.beer.app.friends.FetchFriendWork
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.dto.DrinkReqDto
import se.pelnoto.beer.common.dto.LocationReqDto

/** Each push the backend sends, delivered to Bo's (or Ann's) device as the push SDK hands it over. */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh fixture with the users
     * ann, bo and cy and the backend stub.
     */
    private val f = PushFixture()

    /**
     * Closes the fixture after every test, pairing with the per-instance creation above.
     */
    @After
    fun tearDown() = f.close()

    /**
     * The same text is asserted as the stored friend message and as the notification body, so the
     * content must reach both unchanged.
     */
    private val cheers = "\uD83C\uDF7B Cheers!"

    /**
     * Makes Ann start a drink through the real user API, so the backend builds the drinking push
     * for her friends. The location's second value comes back on Bo's side as latitude 59.33.
     */
    private fun annDrinks(drink: String) = runBlocking {
        f.ann.api.userApi.updateDrink(DrinkReqDto(Glass.DrinkType.Beer.serverConstant, 60, LocationReqDto(18.07, 59.33, 5.0), drink))
    }

    @Test
    fun messageIsStoredAndShown() {
        // The send goes through the backend, so lastPush(bo) below is a server-built payload
        // rather than a hand-written one.
        runBlocking { f.ann.friends.sendMessage(f.bo.id, cheers, 1, MessageSource.APP) }
        f.deliverFcm(f.bo, f.lastPush(f.bo))

        assertEquals(cheers, runBlocking { f.bo.friends.getFriendById(f.ann.id) }!!.message)
        assertEquals(cheers, f.notification("tag_message", f.ann.id)!!.extras.getString("android.text"))
    }

    @Test
    fun messageFromAMutedFriendIsStoredButNotShown() {
        // Muting is set before the message arrives. The message is still stored, but no
        // notification is posted.
        runBlocking { f.bo.friends.setMuted(f.ann.id, true) }
        runBlocking { f.ann.friends.sendMessage(f.bo.id, cheers, 1, MessageSource.APP) }
        f.deliverFcm(f.bo, f.lastPush(f.bo))

        assertEquals(cheers, runBlocking { f.bo.friends.getFriendById(f.ann.id) }!!.message)
        assertNull(f.notification("tag_message", f.ann.id))
    }

    @Test
    fun chatMessageIsStoredAndShownWithItsAnswers() {
        runBlocking { f.ann.chat.sendChat(f.bo.id, "Beer at six?", listOf("Yes", "No")) }
        f.deliverFcm(f.bo, f.lastPush(f.bo))

        // The question lands in Bo's inbox, and its answers become notification actions in the
        // order they were sent.
        assertEquals(listOf("Beer at six?"), runBlocking { f.bo.chat.loadInboxMessages() }.map { it.message })
        val shown = f.notification("tag_chat_message", f.ann.id)!!
        assertEquals("Beer at six?", shown.extras.getString("android.text"))
        assertEquals(listOf("Yes", "No"), shown.actions.map { it.title.toString() })
    }

    @Test
    fun chatMessageWithoutItsFieldsIsDroppedAndNotShown() {
        // A chat_message push whose messageData is an empty JSON object carries no question or
        // answers. The handler must neither store it nor notify.
        f.deliverFcm(f.bo, mapOf("action" to "chat_message", "id" to f.ann.id.toString(), "messageData" to "{}"))

        assertTrue(runBlocking { f.bo.chat.loadInboxMessages() }.isEmpty())
        assertNull(f.notification("tag_chat_message", f.ann.id))
    }

    @Test
    fun chatReplyAnswersTheSentQuestion() {
        runBlocking { f.ann.chat.sendChat(f.bo.id, "Beer at six?", listOf("Yes", "No")) }
        f.deliverFcm(f.bo, f.lastPush(f.bo))
        // single() also asserts that exactly one inbox message arrived.
        val question = runBlocking { f.bo.chat.loadInboxMessages() }.single()
        runBlocking { f.bo.chat.replyToInbox(question.id, "Yes") }
        // The reply travels back: Bo's reply produces a push to Ann, which fills the answer of her
        // outbox message and posts a reply notification tagged with Bo's id.
        f.deliverFcm(f.ann, f.lastPush(f.ann))

        assertEquals("Yes", runBlocking { f.ann.chat.loadOutboxMessage(f.bo.id) }!!.answer)
        assertEquals("Yes", f.notification("tag_chat_reply", f.bo.id)!!.extras.getString("android.text"))
    }

    @Test
    fun drinkingFriendIsUpdatedShownAndLookedUp() {
        // Counts the address lookups already queued, so the last assertion checks for exactly one
        // more, whatever earlier work queued.
        val lookups = f.enqueued(AddressLookupWorker::class.java)
        annDrinks("IPA")
        f.deliverFcm(f.bo, f.lastPush(f.bo))

        val ann = runBlocking { f.bo.friends.getFriendById(f.ann.id) }!!
        assertTrue(ann.isDrinking)
        assertEquals("IPA", ann.customDrink)
        // A delta of 0.0 requires the latitude to be copied from the payload exactly.
        assertEquals(59.33, ann.latitude!!, 0.0)
        assertTrue(ann.isNotificationShowing)
        assertEquals("Ann is having IPA", f.notification("tag_friend_drinking", f.ann.id)!!.extras.getString("android.title"))
        assertEquals(lookups + 1, f.enqueued(AddressLookupWorker::class.java))
    }

    @Test
    fun drinkingFriendNotStoredYetIsAddedUnderTheirName() {
        // Room refuses clearAllTables on the main thread, so it runs on a worker thread, and the
        // test joins that thread before continuing.
        kotlin.concurrent.thread { f.bo.friendDb.clearAllTables() }.join()
        annDrinks("IPA")
        f.deliverFcm(f.bo, f.lastPush(f.bo))

        // With no stored row for Ann, the push itself creates her friend entry and takes the
        // display name from the payload.
        assertEquals("Ann", runBlocking { f.bo.friends.getFriendById(f.ann.id) }!!.displayName)
        assertEquals("Ann is having IPA", f.notification("tag_friend_drinking", f.ann.id)!!.extras.getString("android.title"))
    }

    @Test
    fun drinkUpdateIsStoredWithoutNotification() {
        annDrinks("Stout")
        // Adding a pair to the map replaces the action key, so the same payload is handled as
        // drink_update. That stores the drink, posts nothing and leaves the showing flag false.
        f.deliverFcm(f.bo, f.lastPush(f.bo) + ("action" to "drink_update"))

        val ann = runBlocking { f.bo.friends.getFriendById(f.ann.id) }!!
        assertEquals("Stout", ann.customDrink)
        assertFalse(ann.isNotificationShowing)
        assertNull(f.notification("tag_friend_drinking", f.ann.id))
    }

    @Test
    fun newRequestIsShownWithAcceptAndIgnoreAndFetched() {
        // Cy asks using Bo's email. The resulting notification lists Ignore before Accept, and the
        // action tests pick buttons by that index.
        runBlocking { f.cy.friends.addFriend(f.bo.email, "Cy", FriendMethod.USERNAME) }
        f.deliverFcm(f.bo, f.lastPush(f.bo))

        val shown = f.notification("tag_new_friend", f.cy.id)!!
        assertEquals("Cy wants to be your friend", shown.extras.getString("android.text"))
        assertEquals(listOf("Ignore", "Accept"), shown.actions.map { it.title.toString() })
        // The new-request push queues exactly one fetch of requests and one fetch of the friend.
        assertEquals(1, f.enqueued(FetchRequestsWork::class.java))
        assertEquals(1, f.enqueued(FetchFriendWork::class.java))
    }

    @Test
    fun newTokenIsSentToTheBackend() {
        // Selects Bo as the fixture's current user before the service is built, as the Huawei test
        // also does.
        f.current = f.bo
        // The token travels under the "token" extra of the FCM new-token intent, and handleIntent
        // dispatches it as the SDK would.
        val intent = Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2")
        Robolectric.buildService(FcmPushMessageListenerService::class.java, intent).create().get().handleIntent(intent)

        // The lambda yields null until the stub holds token-2 for Bo's email, because takeIf turns
        // any other token into null.
        AppUser.eventually { f.stub.pushToken(f.bo.email)?.takeIf { it == "token-2" } }
    }

    @Test
    fun huaweiPushTakesTheSamePath() {
        runBlocking { f.ann.friends.sendMessage(f.bo.id, cheers, 1, MessageSource.APP) }
        // Copies the FCM-style string map into a Bundle, since the HMS RemoteMessage carries its
        // data as a bundle under KEY_DATA.
        val data = Bundle().apply { f.lastPush(f.bo).forEach { (key, value) -> putString(key, value) } }
        val message = RemoteMessage(Bundle().apply {
            putString(RemoteMessage.KEY_FROM, "backend")
            putString(RemoteMessage.KEY_MESSAGE_ID, "h1")
            putLong(RemoteMessage.KEY_SENT_TIME, System.currentTimeMillis())
            putBundle(RemoteMessage.KEY_DATA, data)
        })
        f.current = f.bo
        val cls = HmsPushMessageListenerService::class.java
        // messageIntent wraps the message for the service class, and startCommand delivers it. The
        // stored message and the notification must match those of the FCM path.
        Robolectric.buildService(cls, HmsMessageService.messageIntent(f.bo.context, cls, message)).create().startCommand(0, 1)

        assertEquals(cheers, runBlocking { f.bo.friends.getFriendById(f.ann.id) }!!.message)
        assertEquals(cheers, f.notification("tag_message", f.ann.id)!!.extras.getString("android.text"))
    }
}
