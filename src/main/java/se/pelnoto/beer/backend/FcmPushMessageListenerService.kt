/*
 * Receives Firebase Cloud Messaging callbacks and passes each incoming data message to
 * handlePushAction from PushHandler, with this service as the handler, so the action can use the
 * notifier, repositories, preferences, JSON adapter and WorkManager defined here. Koin supplies
 * every dependency when the service instance is built, except Crashlytics, which is fetched on
 * first use. Incoming messages are handled synchronously on the callback thread. Token refreshes
 * go to the session manager on a background coroutine.
 */
package se.pelnoto.beer.backend

import androidx.work.WorkManager
import app.chat.dao.ChatRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import app.converters.Logger
import app.converters.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.network.DateTimeAdapter
import app.notifications.FriendNotifier
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.common.dto.InboxMessageDto
import app.username.BeerSessionManager

@OptIn(KoinInternalApi::class)
class FcmPushMessageListenerService : FirebaseMessagingService(), PushHandler {

    override val crashlytics by lazy { getKoinScope().get<FirebaseCrashlytics>() }

    /**
     * A SupervisorJob means one failed token update does not cancel the scope, so later launches
     * still run.
     */
    val supervisorJob = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.IO + supervisorJob)

    override val notifier: FriendNotifier = getKoinScope().get()
    override val friendRepository: FriendsRepository = getKoinScope().get()
    val pushRepository: BeerSessionManager = getKoinScope().get()
    override val preferences: PreferenceStore = getKoinScope().get()
    override val messageRepository: ChatRepository = getKoinScope().get()
    /**
     * Registering DateTimeAdapter lets Moshi convert Joda DateTime values found in InboxMessageDto
     * JSON. The adapter is built once for each service instance.
     */
    override val inboxMessageAdapter: JsonAdapter<InboxMessageDto> = Moshi.Builder()
        .add(DateTime::class.java, DateTimeAdapter())
        .build()
        .adapter<InboxMessageDto>(InboxMessageDto::class.java)

    /**
     * This is set in onCreate because WorkManager.getInstance needs the service Context. Reading
     * it before onCreate throws UninitializedPropertyAccessException.
     */
    override lateinit var workManager: WorkManager

    override fun onCreate() {
        super.onCreate()
        workManager = WorkManager.getInstance(this)
    }

    override fun onDeletedMessages() {
        Logger.log(this, "onDeletedMessages")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Logger.log(this, "from: ${message.from}, data: ${message.data}")

        // runBlocking keeps the messaging callback from returning until the whole push action,
        // including any suspending repository work, has finished.
        runBlocking { handlePushAction(this@FcmPushMessageListenerService, message.data, message.sentTime) }
    }

    override fun onMessageSent(msgId: String) {
        Logger.log(this, "onMessageSent: msgId: $msgId")
    }

    override fun onNewToken(token: String) {
        // The update is launched on Dispatchers.IO so onNewToken returns at once instead of
        // waiting for the session manager.
        scope.launch {
            pushRepository.updatePushToken(token, true)
        }
    }
}
