/*
 * Routes an incoming push payload, given as a string map, to a handler chosen by its "action"
 * value. Each handler checks its fields, updates the friend or chat stores, and may show a
 * notification or queue background work. The interface declares its collaborators as abstract
 * properties and does all the work in default methods, so an implementer only has to supply those
 * properties. Missing or unreadable fields end a handler early, usually after a Crashlytics log,
 * instead of throwing. Most handlers suspend on repository calls, so handlePushAction must run
 * inside a coroutine.
 */
package se.pelnoto.beer.backend

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.analytics.CrashlyticsLogger
import app.chat.dao.ChatRepository
import app.converters.Logger
import app.converters.PreferenceStore
import app.notifications.FriendNotifier
import app.push.LogTags
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import se.pelnoto.beer.app.address.AddressLookupWorker
import se.pelnoto.beer.app.friend_request.FetchRequestsWork
import se.pelnoto.beer.app.friends.FetchFriendWork
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.dto.InboxMessageDto
import se.pelnoto.beer.common.dto.IncomingFriendRequestDto

interface PushHandler {
    val crashlytics: FirebaseCrashlytics
    val friendRepository: FriendsRepository
    val preferences: PreferenceStore
    val inboxMessageAdapter: JsonAdapter<InboxMessageDto>
    val notifier: FriendNotifier
    val workManager: WorkManager
    val messageRepository: ChatRepository

    /**
     * A payload without an "action" key is ignored before anything is recorded. Otherwise
     * debugLastPush is set to the email and the current wall-clock time (not sentTime), joined by
     * a semicolon. Unknown actions match no branch and do nothing. "drinking" and "drink_update"
     * share one handler, and the flag only skips the notification steps.
     */
    suspend fun handlePushAction(context: Context, data: Map<String, String>, sentTime: Long) {
        val action = data["action"]
        if(action == null) {
            return
        }
        preferences.debugLastPush = "${data["email"]};${System.currentTimeMillis()}"
        // toIntOrNull makes a non-numeric id show up as null in the log instead of failing.
        Logger.info(this, "Got action: $action from ${data["id"]?.toIntOrNull()}")
        when (action) {
            "message" -> handleMessage(data, sentTime)
            "chat_message" -> handleChatMessage(data)
            "chat_reply" -> handleChatReply(data, sentTime)
            "drinking" -> handleDrinking(context, data, false)
            "drink_update" -> handleDrinking(context, data, true)
            "new-request" -> handleNewRequest(data)
        }
    }

    /**
     * Needs a non-empty message, a non-empty email and a numeric id. Anything less is logged at
     * priority 6 and dropped.
     */
    private suspend fun handleMessage(data: Map<String, String>, sentTime: Long) {
        val message = data["message"]
        val friendId = data["id"]?.toIntOrNull()
        val email = data["email"]

        Logger.info(this, "handleMessage: $friendId")

        if (message.isNullOrEmpty() || email.isNullOrEmpty() || friendId == null) {
            CrashlyticsLogger.log(crashlytics, 6, LogTags.TAG, "Push message incomplete: email=$friendId message=$message")
        } else {
            val friend = friendRepository.getFriendById(friendId)
            if (friend == null) {
                // Welcome messages are sent before friend status is back from server
                if(message.equals("It works!", true)) {
                    notifier.showEmailNotification(email, message, friendId)
                } else {
                    // Not expected
                    crashlytics.log("Friend in db unexpectedly null for email: $email")
                }
            } else {
                // sentTime, the push's send time in milliseconds, becomes the message timestamp.
                friendRepository.recordMessage(friend.id, message, DateTime(sentTime))

                // The friend is read again after recording, so the notification and the mute check
                // use the stored state that now includes this message.
                val updatedFriend = friendRepository.getFriendById(friendId)
                if (updatedFriend != null && !updatedFriend.isMuted) {
                    notifier.showMessageNotification(updatedFriend)
                }
            }
        }
    }

    private suspend fun handleChatMessage(data: Map<String, String>) {
        val message = data["messageData"]
        val friendId = data["id"]?.toIntOrNull()

        Logger.info(this, "handleChatMessage: $friendId - $message")

        // messageData holds the JSON text of an InboxMessageDto. An empty string counts as
        // missing.
        if (message.isNullOrEmpty() || friendId == null) {
            CrashlyticsLogger.log(crashlytics, 6, LogTags.TAG, "Push message incomplete: id=$friendId message=$message")
        } else {
            val friend = friendRepository.getFriendById(friendId)
            if (friend == null) {
                crashlytics.log("Friend in db unexpectedly null for id: $friendId")
            } else {
                // Parsing runs on the IO dispatcher. Unreadable data gives null, which is logged, and
                // nothing is saved or shown.
                val inboxMessage = withContext(Dispatchers.IO) {
                    try {
                        inboxMessageAdapter.fromJson(message)
                    } catch (e: JsonDataException) {
                        null
                    } catch (e: IOException) {
                        null
                    }
                }
                if (inboxMessage == null) {
                    crashlytics.log("Could not parse messageData $message")
                } else {
                    // The message is saved before the notification is shown, so it is already
                    // stored when the user opens it.
                    messageRepository.saveInboxMessage(inboxMessage)

                    notifier.showChatMessage(friend, inboxMessage)
                }
            }
        }
    }

    /**
     * Only reply, id and messageId are required. question may be null and is passed on as it is.
     */
    private suspend fun handleChatReply(data: Map<String, String>, sentTime: Long) {
        val question = data["question"]
        val reply = data["reply"]
        val friendId = data["id"]?.toIntOrNull()
        val messageId = data["messageId"]?.toIntOrNull()

        if (reply.isNullOrEmpty() || friendId == null || messageId == null) {
            CrashlyticsLogger.log(crashlytics, 6, LogTags.TAG, "Push message incomplete: id=$friendId message=$reply")
        } else {
            // The outbox entry is looked up by friendId, and messageId is only checked for
            // presence. If no entry exists, the answer is not stored, but the notification below
            // still appears.
            messageRepository.loadOutboxMessage(friendId)?.let { outboxMessage ->
                val updatedOutboxMessage = outboxMessage.copy(
                        answerTime = DateTime(sentTime),
                        answer = reply
                )
                messageRepository.saveOutboxMessage(updatedOutboxMessage)
            }

            val friend = friendRepository.getFriendById(friendId)
            if (friend == null) {
                crashlytics.log("Friend in db unexpectedly null for id: $friendId")
            } else {
                notifier.showChatReply(friend, reply, question)
            }
        }
    }

    private suspend fun handleDrinking(context: Context, data: Map<String, String>, isUpdate: Boolean) {
        // A missing or non-numeric id, or a missing email, returns silently without any log.
        val friendId = data["id"]?.toIntOrNull() ?: return
        val email = data["email"] ?: return
        val status = data["status"]?.toIntOrNull()
        if (status == null) {
            CrashlyticsLogger.log(crashlytics, 6, LogTags.TAG, "Failed parse status in push: " + data["status"])
            // Report more details on Crashlytics
            crashlytics.recordException(Exception())
            return
        }
        var friend = friendRepository.getFriendById(friendId)
        if (friend == null) {
            // A friend this device doesn't know yet is created from the push data and then read
            // back. The method stops only if that read still finds nothing.
            friendRepository.insertFriend(friendId, email, data["displayName"])
            friend = friendRepository.getFriendById(friendId)

            if (friend == null) {
                crashlytics.log("Could not create contact from push $friendId - $email")
                return
            }
        }

        val type = Glass.DrinkType.lookup(status)
        val statusTime = data["statusTime"]
        // Time strings are parsed by Joda's DateTime(String), which expects an ISO format. A
        // missing start time means now.
        val startDate = if (statusTime == null) DateTime.now() else DateTime(statusTime)
        val end = data["endTime"]
        // With no end time, a drink session lasts two hours, so a start of 20:00 gives an end of
        // 22:00.
        val endDate = if (end == null) startDate.plusHours(2) else DateTime(end)
        val positionTime = data["positionTime"]
        val locationTime = if (positionTime == null) friend.locationTime else DateTime(positionTime)
        // A missing or unparseable location field keeps the friend's stored value, so a partial
        // push never clears a known position.
        val accuracy = data["accuracy"]?.toDoubleOrNull() ?: friend.accuracy
        val longitude = data["longitude"]?.toDoubleOrNull() ?: friend.longitude
        val latitude = data["latitude"]?.toDoubleOrNull() ?: friend.latitude
        val drinkName = data["drinkName"] ?: ""
        val statusText = data["statusText"] ?: ""

        Logger.info(this, "drinking: email=$email status=$type loc_time=${friend.locationTime}")

        val updatedFriend = friend.copy(
                drinkTimeStart = startDate,
                drinkTimeEnd = endDate,
                lastGlassType = type,
                longitude = longitude,
                latitude = latitude,
                accuracy = accuracy,
                locationTime = locationTime,
                customDrink = drinkName,
                statusText = statusText)

        // The updated friend is written for every drinking push, including updates and muted
        // friends. Only the steps after the early return are skipped.
        friendRepository.pushToServer(updatedFriend)

        // No notification for muted friends or status updates
        if (updatedFriend.isMuted || isUpdate) {
            return
        }

        // The friend is marked visible before the drinking notification is shown.
        friendRepository.updateVisibility(updatedFriend.id, true)
        notifier.showDrinkingNotification(updatedFriend, true, null)

        // Check address
        AddressLookupWorker.enqueue(context, friend)
    }

    /**
     * This handler does not suspend. It only shows a notification and queues work.
     */
    private fun handleNewRequest(data: Map<String, String>) {
        val newRequestFrom = data["username"]
        val newRequestEmail = data["email"] ?: return
        // accepted must parse as an integer and is passed straight to the notifier.
        val accepted = data["accepted"]?.toIntOrNull() ?: return
        val friendId = data["id"]?.toIntOrNull() ?: return
        // An empty name or the literal text "null" falls back to the email. For example,
        // displayName="null" shows the email as the name.
        val displayName = data["displayName"]?.takeIf { it.isNotEmpty() && it != "null" } ?: newRequestEmail

        Logger.info(this, "handleFollowAdd: $newRequestEmail $displayName")

        val request = IncomingFriendRequestDto(id = friendId, email = newRequestEmail, name = displayName, username = newRequestFrom, dismissed = 0)
        notifier.showFriendRequest(request, accepted)

        // Both refresh jobs wait for a connected network. They are queued separately, with no
        // order between them.
        val refreshRequestWorkRequest = OneTimeWorkRequestBuilder<FetchRequestsWork>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        workManager.enqueue(refreshRequestWorkRequest)

        // The friend's id is passed to FetchFriendWork under the key "id".
        val refreshWorkRequest = OneTimeWorkRequestBuilder<FetchFriendWork>()
                .setInputData(workDataOf("id" to friendId))
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        workManager.enqueue(refreshWorkRequest)
    }
}
