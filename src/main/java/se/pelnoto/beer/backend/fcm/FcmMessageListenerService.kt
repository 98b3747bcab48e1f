/*
 * Receives Firebase Cloud Messaging pushes and routes each one by its "action" data key to a
 * handler that updates the local friend or chat store, shows a notification, and sometimes queues
 * WorkManager jobs that need a network connection. onMessageReceived wraps the handlers in
 * runBlocking, so the suspend repository calls finish before the callback returns. The handlers
 * that queue work use workManager, which is only assigned in onCreate, so they depend on onCreate
 * having run first. A token refresh does not block; it launches a user refresh on the service's
 * own coroutine scope.
 */
package se.pelnoto.beer.backend.fcm

import android.util.Log

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.joda.time.DateTime
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

import se.pelnoto.beer.app.chat.ChatRepository
import se.pelnoto.beer.app.friend_request.FetchFriendWork
import se.pelnoto.beer.app.friend_request.FetchRequestsWork
import se.pelnoto.beer.app.friends.FriendRepository
import se.pelnoto.beer.app.user.UserRepository
import se.pelnoto.beer.backend.AddressLookupService
import se.pelnoto.beer.common.button.status.ButtonStatus
import se.pelnoto.beer.common.dto.InboxMessageDto
import se.pelnoto.beer.common.dto.IncomingFriendRequestDto
import se.pelnoto.beer.common.retrofit.DateTimeAdapter
import se.pelnoto.beer.notification.NotificationHelper
import se.pelnoto.beer.util.helpers.AppLog
import se.pelnoto.beer.util.helpers.PreferenceStore
import se.pelnoto.beer.util.log

class FcmMessageListenerService : FirebaseMessagingService() {

    /**
     * Resolved lazily through Koin on first use, unlike the repositories below, which are fetched
     * with get() while the service is being constructed.
     */
    private val crashlytics: FirebaseCrashlytics by inject()

    /**
     * Assigned in onCreate; calling enqueue before that throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var workManager: WorkManager

    /**
     * A SupervisorJob keeps one failed launch in onNewToken from cancelling the scope, so later
     * launches still run.
     */
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + supervisorJob)

    private val notificationHelper: NotificationHelper = get()
    private val friendRepository: FriendRepository = get()
    private val userRepository: UserRepository = get()
    private val preferenceStore: PreferenceStore = get()
    private val chatRepository: ChatRepository = get()
    /**
     * Registers DateTimeAdapter so that the DateTime fields of InboxMessageDto can be read from
     * the JSON string; only handleChatMessage uses this adapter.
     */
    private val inboxMessageAdapter: JsonAdapter<InboxMessageDto> = Moshi.Builder()
        .add(DateTime::class.java, DateTimeAdapter())
        .build()
        .adapter(InboxMessageDto::class.java)

    override fun onCreate() {
        super.onCreate()
        workManager = WorkManager.getInstance(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        AppLog.log(
            this,
            "from: ${message.from}, data: ${message.data}"
        )

        // Blocks the calling thread until the chosen handler and all its suspend calls have
        // completed.
        runBlocking {
            val data = message.data
            // A push without an action stops here, before the last-push value is recorded.
            val action = data["action"] ?: return@runBlocking

            // Stored as "email;millis". A missing email is interpolated as the text "null", giving
            // for example "null;1700000000000".
            preferenceStore.setLastPush("${data["email"]};${System.currentTimeMillis()}")

            // Parsed here only for logging; each handler parses id again and handles its absence
            // in its own way.
            val id = data["id"]?.toIntOrNull()
            AppLog.log(this, "Got action: $action from $id")

            // An unknown action falls through without any effect. "drinking" and "drink_update"
            // share one handler, and only "drinking" produces a notification.
            when (action) {
                "new-request" -> handleIncomingFriendRequest(data)
                "message" -> handleMessage(data, message.sentTime)
                "drinking" -> handleDrinkingUpdate(data, false)
                "drink_update" -> handleDrinkingUpdate(data, true)
                "chat_message" -> handleChatMessage(data)
                "chat_reply" -> handleChatReply(data, message.sentTime)
            }
        }
    }

    /**
     * Drops the push if email, accepted or id is missing or not numeric; username may stay null.
     */
    private fun handleIncomingFriendRequest(data: MutableMap<String, String>) {
        val username = data["username"]
        val email = data["email"] ?: return
        val accepted = data["accepted"]?.toIntOrNull() ?: return
        val id = data["id"]?.toIntOrNull() ?: return
        // An empty display name or the literal text "null" is replaced by the email, so a push
        // with displayName="null" is shown under the sender's email.
        val displayName = data["displayName"]?.takeIf { it.isNotEmpty() && it != "null" } ?: email
        AppLog.log(this, "handleFollowAdd: $email $displayName")
        val request = IncomingFriendRequestDto(
            id = id,
            displayName = displayName,
            username = username,
            email = email,
            avatarId = 0
        )
        notificationHelper.showFriendRequest(
            request,
            accepted
        )

        // Two separate jobs are queued, both held until a network is connected; only the friend
        // fetch receives the id.
        workManager.enqueue(
            OneTimeWorkRequest.Builder(FetchRequestsWork::class.java)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()
        )

        workManager.enqueue(
            OneTimeWorkRequest.Builder(FetchFriendWork::class.java)
                .setInputData(
                    Data.Builder()
                        .put("id", id)
                        .build()
                )
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()
        )
    }

    private suspend fun handleChatReply(
        data: MutableMap<String, String>,
        sentOn: Long
    ) {
        // The question is optional and is passed on to the notification even when it is null.
        val question = data["question"]
        val message = data["reply"]
        val id = data["id"]?.toIntOrNull()
        val messageId = data["messageId"]?.toIntOrNull()

        if (message.isNullOrEmpty() || id == null || messageId == null) {
            crashlytics.log(
                Log.ERROR,
                LOG_TAG,
                "Push message incomplete: id=$id message=$message"
            )
            return
        }

        // The stored outbox message for this id is rewritten with the reply text and the push's
        // send time. This happens even when no friend is found below.
        chatRepository.findOutboxMessage(id)?.let {
            chatRepository.saveOutboxMessage(it.copy(sentAt = DateTime(sentOn), text = message))
        }

        // A missing friend only blocks the notification; the outbox change above has already been
        // saved.
        val friend = friendRepository.getFriend(id)
        if (friend == null) {
            crashlytics.log("Friend in db unexpectedly null for id: $id")
            return
        }

        notificationHelper.showChatReply(friend, message, question)
    }

    /**
     * When silent is true the friend's stored state is still updated, but no notification or
     * address lookup follows.
     */
    private suspend fun handleDrinkingUpdate(data: Map<String, String>, silent: Boolean) {
        val id = data["id"]?.toIntOrNull() ?: return
        val email = data["email"] ?: return
        val statusString = data["status"]
        val statusCode = statusString?.toIntOrNull()
        // A missing or non-numeric status is logged and recorded as an exception, and the push is
        // dropped.
        if (statusCode == null) {
            crashlytics.log(
                Log.ERROR,
                LOG_TAG,
                "Failed parse status in push: ${data["status"]}"
            )
            crashlytics.recordException(Exception())
            return
        }
        // An unknown sender is created from the push and then read back. The second null check
        // catches a create that did not produce a row.
        var friend = friendRepository.getFriend(id)
        if (friend == null) {
            friendRepository.createFriend(id, email, data["displayName"])
            friend = friendRepository.getFriend(id)
        }
        if (friend == null) {
            crashlytics.log("Could not create contact from push $id - $email")
            return
        }

        val newStatus = ButtonStatus.Status.fromValue(statusCode)

        // With no statusTime the start is now, and with no endTime the end is two hours later, so
        // a start of 18:00 ends at 20:00.
        val startTime =
            data["statusTime"]?.let { DateTime(it) } ?: DateTime.now()
        val endTime =
            data["endTime"]?.let { DateTime(it) } ?: startTime.plusHours(2)
        val positionTime =
            data["positionTime"]?.let { DateTime(it) } ?: friend.locationTime
        // Each location field falls back to its stored value on its own, so a push carrying only
        // latitude keeps the old longitude and accuracy.
        val accuracy = data["accuracy"]?.toDoubleOrNull() ?: friend.accuracy
        val longitude = data["longitude"]?.toDoubleOrNull() ?: friend.longitude
        val latitude = data["latitude"]?.toDoubleOrNull() ?: friend.latitude

        AppLog.log(
            this,
            "drinking: email=$email status=$newStatus loc_time=${friend.locationTime}"
        )

        val newFriend = friend.copy(statusTime = startTime, endTime = endTime, status = newStatus, longitude = longitude, latitude = latitude, accuracy = accuracy, locationTime = positionTime)
        friendRepository.updateFriend(newFriend)

        // Muted friends are updated but never notified, and no address lookup is queued for them.
        if (newFriend.isMuted) return
        if (silent) return

        friendRepository.setNotify(newFriend.id, true)
        notificationHelper.showDrinkingUpdate(newFriend, true)

        // The address lookup for the friend's id is queued only after the notification has been
        // shown, and it waits for a network connection.
        workManager.enqueue(
            OneTimeWorkRequest.Builder(AddressLookupService::class.java)
                .setInputData(
                    Data.Builder()
                        .put("id", friend.id)
                        .build()
                )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
        )
    }

    private suspend fun handleMessage(data: Map<String, String>, sentOn: Long) {
        val message = data["message"]
        val id = data["id"]?.toIntOrNull()
        val email = data["email"]

        AppLog.log(this, "handleMessage: $id")

        // The log text labels the id as email; the email itself is checked but not printed.
        if (message.isNullOrEmpty() || email.isNullOrEmpty() || id == null) {
            crashlytics.log(
                Log.ERROR,
                LOG_TAG,
                "Push message incomplete: email=$id message=$message"
            )
            return
        }

        val friend = friendRepository.getFriend(id)
        if (friend == null) {
            // A test push can arrive from a sender that is not a friend
            if (message.equals("It works!", true)) {
                notificationHelper.showTestNotification(email, message, id)
            } else {
                crashlytics.log("Friend in db unexpectedly null for email: $email")
            }
            return
        }

        // Reading the friend back after the update means the notification is built from the stored
        // state that includes the new message.
        friendRepository.updateLastMessage(friend.id, message, DateTime(sentOn))
        val updatedFriend = friendRepository.getFriend(id)

        if (updatedFriend == null) {
            return
        }
        if (updatedFriend.isMuted) return

        notificationHelper.showMessageNotification(updatedFriend)
    }

    private suspend fun handleChatMessage(data: Map<String, String>) {
        val messageData = data["messageData"]
        val id = data["id"]?.toIntOrNull()

        AppLog.log(this, "handleChatMessage: $id - $messageData")

        if (messageData.isNullOrEmpty() || id == null) {
            crashlytics.log(
                Log.ERROR,
                LOG_TAG,
                "Push message incomplete: id=$id message=$messageData"
            )
            return
        }

        val friend = friendRepository.getFriend(id)
        if (friend == null) {
            crashlytics.log("Friend in db unexpectedly null for id: $id")
            return
        }

        // Parsing runs on the IO dispatcher. Malformed JSON and type mismatches are turned into
        // null, and fromJson can also return null for a JSON null literal.
        val message = withContext(Dispatchers.IO) {
            try {
                inboxMessageAdapter.fromJson(messageData)
            } catch (e: JsonDataException) {
                null
            } catch (e: IOException) {
                null
            }
        }
        if (message == null) {
            crashlytics.log("Could not parse messageData $messageData")
            return
        }

        // The message is saved to the inbox before the notification is shown, so the chat already
        // contains it when the notification is opened.
        chatRepository.saveInboxMessage(message)

        notificationHelper.showChatMessage(friend, message)
    }

    override fun onMessageSent(msgId: String) {
        AppLog.log(this, "onMessageSent: msgId: $msgId")
    }

    override fun onNewToken(token: String) {
        // The new token value itself is not used here; the push passes true to refreshUser and
        // does not wait for the result.
        scope.launch {
            userRepository.refreshUser(true)
        }
    }

    override fun onDeletedMessages() {
        AppLog.log(this, "onDeletedMessages")
    }
}
