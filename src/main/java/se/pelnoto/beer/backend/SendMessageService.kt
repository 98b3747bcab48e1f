/*
 * Sends a chat message to a friend as background work, outside the visible app. createInputData
 * packs the friend id, message type and text under the keys that doWork reads back. doWork checks
 * them and hands them to the Koin-injected FriendsRepository, tagged as coming from a
 * notification. It then turns the repository's Outcome into a WorkManager Result.
 */
package se.pelnoto.beer.backend

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.analytics.AnalyticsEvents.MessageSource
import app.analytics.Outcome
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.pelnoto.beer.app.friends.FriendsRepository

public class SendMessageService(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params), KoinComponent {

    public companion object {
        /**
         * Keys here must stay identical to the ones read in doWork, or every job fails validation.
         */
        public fun createInputData(friendId: Int, messageType: Int, message: String): Data {
            return workDataOf(
                "friend_id" to friendId,
                "message_type" to messageType,
                "message" to message
            )
        }
    }

    private val friendRepository by inject<FriendsRepository>()

    override suspend fun doWork(): Result {
        val friendId = inputData.getInt("friend_id", -1)
        val messageType = inputData.getInt("message_type", -1)
        val message = inputData.getString("message")

        // Missing int keys fall back to -1, so absent input lands here and ends as a plain failure
        // with no retry.
        if (friendId < 0 || messageType < 0 || message.isNullOrEmpty()) {
            return Result.failure()
        }
        val sendResult = friendRepository.sendMessage(
            friendId,
            message,
            messageType,
            MessageSource.NOTIFICATION
        )
        // Any outcome other than Success, including errors, reports failure, so WorkManager does
        // not rerun the send.
        return if (sendResult is Outcome.Success) {
            Result.success()
        } else {
            Result.failure()
        }
    }

}
