/*
 * Turns taps on notification action buttons into local updates and background jobs. The action is
 * the text before the first ':', and the friend id comes from the "id" extra. After both are
 * checked, the action cancels the notification it came from, updates the friends repository and
 * the drinking-group notification, or enqueues a one-time WorkManager job that waits for a
 * connected network. The body runs inside runBlocking, so onReceive blocks its thread until the
 * repository and notifier calls finish, while network work is left to WorkManager.
 */
package se.pelnoto.beer.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import kotlinx.coroutines.runBlocking
import app.converters.Logger
import app.notifications.FriendNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.backend.AddFriendWorker
import se.pelnoto.beer.backend.DismissFriendWorker
import se.pelnoto.beer.backend.SendChatMessageWork
import se.pelnoto.beer.backend.SendMessageService

class NotificationActionBroadcastReceiver : BroadcastReceiver(), KoinComponent {

   /**
    * Koin resolves these lazily, on first access inside onReceive.
    */
   private val crashlytics by inject<com.google.firebase.crashlytics.FirebaseCrashlytics>()
   private val friends by inject<FriendsRepository>()
   private val notifier by inject<FriendNotifier>()

   override fun onReceive(context: Context, intent: Intent?) {
      runBlocking {
         // A null intent ends the call silently, with nothing recorded.
         intent ?: return@runBlocking

         // The action may carry extra data after a ':' separator
         val action = intent.action?.split(":")?.first()
         // -1 is the default when the "id" extra is absent; the check below treats it as invalid.
         val friendId = intent.getIntExtra("id", -1)

         // An action such as ":extra" splits to an empty first part and is rejected here, as is a
         // missing action.
         if (action.isNullOrEmpty()) {
            crashlytics.recordException(IllegalArgumentException("action was null"))
            return@runBlocking
         }

         // This check runs before dispatch, so even DISMISS_GROUP, which ignores the id, needs a
         // valid one.
         if (friendId == -1) {
            crashlytics.recordException(IllegalArgumentException("Cannot handle friend id -1"))
            return@runBlocking
         }

         Logger.logDebug(this, "onReceive $action for $friendId")
         val workManager = WorkManager.getInstance(context)

         // Any action not listed falls through and does nothing.
         when (action) {
            "se.pelnoto.beer.action.SEND_MESSAGE_SIT_TIGHT", "se.pelnoto.beer.action.SEND_MESSAGE_CHEERS" -> {
               val tag = intent.getStringExtra("tag_origin_type")
               // The tag comes from the intent and may be null, so the cancelled notification
               // depends on what the sender put there.
               notifier.cancel(tag, friendId)
               friends.dismissNotification(friendId)
               // Called after the dismissal so the group notification leaves this friend out.
               notifier.updateDrinkingGroup()

               val builder = OneTimeWorkRequest.Builder(SendMessageService::class.java)
               builder.setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())

               // CHEERS uses the cheers string with 1; every other action reaching here, which is
               // only SIT_TIGHT, uses the sit-tight string with 2.
               val topic = when (action) {
                  "se.pelnoto.beer.action.SEND_MESSAGE_CHEERS" -> {
                     val message = context.getString(R.string.message_cheers, Logger.cheersMessageArgument())
                     SendMessageService.createInputData(friendId, 1, message)
                  }

                  else -> {
                     val message = context.getString(R.string.message_sit_tight, Logger.sitTightMessageArgument())
                     SendMessageService.createInputData(friendId, 2, message)
                  }
               }

               builder.setInputData(topic)
               workManager.enqueue(builder.build())
            }

            "se.pelnoto.beer.action.DISMISS_DRINKER" -> {
               friends.dismissNotification(friendId)
               notifier.updateDrinkingGroup()
            }

            "se.pelnoto.beer.action.DISMISS_GROUP" -> {
               // Both the displayed group notification and every friend's notification state are
               // cleared.
               notifier.cancelDrinkingNotification()
               friends.dismissAllNotifications()
            }

            "se.pelnoto.beer.action.ACCEPT" -> {
               // If name or email is missing, the request notification stays visible and no work
               // is queued.
               val name = intent.getStringExtra("name") ?: return@runBlocking
               val email = intent.getStringExtra("email") ?: return@runBlocking

               notifier.cancel("tag_new_friend", friendId)

               val builder = OneTimeWorkRequest.Builder(AddFriendWorker::class.java)
               builder.setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())

               builder.setInputData(AddFriendWorker.createInputData(email, name))
               workManager.enqueue(builder.build())
            }

            "se.pelnoto.beer.action.IGNORE" -> {
               notifier.cancel("tag_new_friend", friendId)

               val builder = OneTimeWorkRequest.Builder(DismissFriendWorker::class.java)
               builder.setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())

               val topic = DismissFriendWorker.createInputData(friendId)

               builder.setInputData(topic)
               workManager.enqueue(builder.build())
            }

            "se.pelnoto.beer.action.CHAT_MESSAGE" -> {
               // A missing reply id, or a message_id that is absent (default -1) or negative, ends
               // handling before the chat notification is cancelled.
               val chatId = intent.getStringExtra("reply_id") ?: return@runBlocking
               val messageId = intent.getIntExtra("message_id", -1)
               if (messageId < 0) return@runBlocking

               notifier.cancel("tag_chat_message", friendId)

               val builder = OneTimeWorkRequest.Builder(SendChatMessageWork::class.java)
               builder.setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())

               val inputData = SendChatMessageWork.createInputData(chatId, messageId)

               builder.setInputData(inputData)
               workManager.enqueue(builder.build())
            }
         }
      }
   }
}
