/*
 * Receives Huawei Mobile Services push callbacks. For each incoming message, it passes the data
 * map and sent time to PushHandler.handlePushAction, with this service supplying the notifier,
 * repositories, preferences, JSON adapter and WorkManager. Koin resolves these when the instance
 * is constructed, and Crashlytics on first access. A refreshed token goes to the session manager
 * on a background coroutine, while messages are handled synchronously.
 */
package se.pelnoto.beer.backend

import android.os.Bundle
import androidx.work.WorkManager
import app.chat.dao.ChatRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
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
class HmsPushMessageListenerService : HmsMessageService(), PushHandler {

    override val crashlytics by lazy { getKoinScope().get<FirebaseCrashlytics>() }

    val supervisorJob = SupervisorJob()
    /**
     * The IO dispatcher moves token updates off the main thread. The SupervisorJob stops one
     * failing launch from cancelling the others.
     */
    val scope = CoroutineScope(Dispatchers.IO + supervisorJob)

    override val notifier: FriendNotifier = getKoinScope().get()
    override val friendRepository: FriendsRepository = getKoinScope().get()
    val pushRepository: BeerSessionManager = getKoinScope().get()
    override val preferences: PreferenceStore = getKoinScope().get()
    override val messageRepository: ChatRepository = getKoinScope().get()
    /**
     * DateTimeAdapter is added so Moshi can convert Joda DateTime values in InboxMessageDto JSON.
     * The adapter is built once for each service instance.
     */
    override val inboxMessageAdapter: JsonAdapter<InboxMessageDto> = Moshi.Builder()
        .add(DateTime::class.java, DateTimeAdapter())
        .build()
        .adapter<InboxMessageDto>(InboxMessageDto::class.java)
    /**
     * This is assigned in onCreate, where the service Context is ready for
     * WorkManager.getInstance. Reading it earlier throws UninitializedPropertyAccessException.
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

        // HMS exposes the payload through dataOfMap. runBlocking holds the callback until
        // handlePushAction, including its suspending work, completes.
        runBlocking { handlePushAction(this@HmsPushMessageListenerService, message.dataOfMap!!, message.sentTime) }
    }

    override fun onMessageSent(msgId: String) {
        Logger.log(this, "onMessageSent: msgId: $msgId")
    }

    /**
     * HMS passes a nullable token and a Bundle. The Bundle is not read, and a null token is turned
     * into a non-null String so updatePushToken always receives a String.
     */
    override fun onNewToken(token: String?, bundle: Bundle?) {
        scope.launch {
            pushRepository.updatePushToken(token ?: "", true)
        }
    }
}
