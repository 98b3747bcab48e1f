/*
 * Background job that refreshes one friend's address and, if that friend's notification is on
 * screen, rebuilds it with the fresh data. Lookup, reload and notification update run in that
 * order under one ten-second limit. Any failure, timeout included, is logged and sent to crash
 * reporting, yet the job reports success, so it is not retried.
 */
package se.pelnoto.beer.backend

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.withTimeout
import org.koin.core.KoinComponent
import org.koin.core.inject
import se.pelnoto.beer.app.friends.FriendRepository
import se.pelnoto.beer.util.log.AppLog
import se.pelnoto.beer.notification.NotificationHelper

class AddressLookupService(context: Context, params: WorkerParameters) :
        CoroutineWorker(context, params), KoinComponent {

    private val friendService: FriendRepository by inject()
    private val notificationService: NotificationHelper by inject()
    private val crashlytics: FirebaseCrashlytics by inject()

    override suspend fun doWork(): Result {
        // A missing id falls back to 0, which is still passed to the lookup.
        val friendId = inputData.getInt("id", 0)

        try {
            withTimeout(10_000L) {
                friendService.lookupAddress(friendId)
                // The friend is reloaded after the lookup so the notification uses the new
                // address; if none is found, the block ends quietly.
                val friend = friendService.getFriend(friendId) ?: return@withTimeout
                if (friend.isNotificationShowing) {
                    AppLog.log(this, "updating notification: ${friend.address} - ${friend.email}")
                    notificationService.updateNotification(friend, false)
                }
            }
        } catch (e: Exception) {
            crashlytics.recordException(e)
            AppLog.log(this, "Exception during fetching address $e")
        }
        return Result.success()
    }
}
