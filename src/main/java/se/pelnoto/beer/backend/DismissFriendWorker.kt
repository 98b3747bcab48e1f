/*
 * Background job that dismisses one incoming friend request by its numeric id, then re-syncs
 * incoming requests from the server. createInputData stores the id under the key that doWork
 * reads. A dismissal that does not succeed is logged, sent to Crashlytics and ends the work as
 * failed before any sync.
 */
package se.pelnoto.beer.backend

import app.analytics.Outcome
import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.friend_request.dao.FriendRequestSync
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DismissFriendWorker(context: Context, params: WorkerParameters):
    CoroutineWorker(context, params), KoinComponent {

    companion object {

        fun createInputData(id: Int): Data {
            return workDataOf(
                "id" to id
            )
        }
    }

    private val syncService by inject<FriendRequestSync>()
    private val crashlytics by inject<FirebaseCrashlytics>()

    override suspend fun doWork(): Result {
        // An absent id reads as 0, so 0 also means "missing" and a request with id 0 can never be
        // dismissed.
        val id = inputData.getInt("id", 0)
        if (id == 0) return Result.failure()

        val result = syncService.dismissIncomingRequest(id)
        if (result !is Outcome.Success) {
            val error = "Dismiss failed $result"
            Log.w("BeerTime", error)
            crashlytics.recordException(Exception(error))
            return Result.failure()
        }

        // Ensure we sync up the server state
        syncService.syncIncomingRequests()

        return Result.success()
    }
}
