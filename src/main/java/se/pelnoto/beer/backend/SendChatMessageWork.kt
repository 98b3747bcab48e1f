/*
 * Sends one chat reply as WorkManager background work: callers build the input with
 * createInputData, and doWork reads the same keys back, checks them, calls replyToInbox and maps
 * its outcome to a work result.
 */
package se.pelnoto.beer.backend

import app.analytics.Outcome
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.chat.dao.ChatRepository
import app.converters.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SendChatMessageWork(context : Context, params : WorkerParameters)
    : CoroutineWorker(context, params), KoinComponent {
    private val chatApi: ChatRepository by inject()

    override suspend fun doWork(): Result {
        // The -1 default, used when the key is absent, fails the check below.
        val messageId = inputData.getInt(MESSAGE_ID, -1)
        val message = inputData.getString(MESSAGE_BODY)

        // Make sure our input is valid.
        if (messageId < 0 || message.isNullOrEmpty()) {
            return Result.failure()
        }

        // Send the reply.
        Logger.log(this, "Replying to message $messageId with $message")
        val result = chatApi.replyToInbox(messageId, message)
        // Any outcome other than Success ends as failure, not retry, so WorkManager does not run
        // it again.
        return if (result is Outcome.Success) Result.success() else Result.failure()
    }

    companion object {
        /**
         * Uses the same keys that doWork reads.
         */
        fun createInputData(reply: String, messageId: Int): Data {
            return workDataOf(
                MESSAGE_ID to messageId,
                MESSAGE_BODY to reply
            )
        }

        private const val MESSAGE_ID = "message_id"
        private const val MESSAGE_BODY = "message"
    }

}
