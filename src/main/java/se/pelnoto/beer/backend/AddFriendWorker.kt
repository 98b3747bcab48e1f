/*
 * Background job that adds a friend from an email and a name passed as work input, then refreshes
 * incoming friend requests from the server. Callers build the input with createInputData, and
 * doWork reads the same keys before calling FriendsRepository. On any non-success outcome it logs
 * a warning, records it to Crashlytics and fails without syncing.
 */
package se.pelnoto.beer.backend

import app.analytics.AnalyticsEvents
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
import se.pelnoto.beer.app.friends.FriendsRepository

class AddFriendWorker(context: Context, params: WorkerParameters):
    CoroutineWorker(context, params), KoinComponent {

    companion object {

        /**
         * These keys must match the ones read in doWork.
         */
        fun createInputData(email: String, name: String): Data {
            return workDataOf(
                "email" to email,
                "name" to name
            )
        }
    }

    private val friendService by inject<FriendsRepository>()
    private val syncService by inject<FriendRequestSync>()
    private val crashlytics by inject<FirebaseCrashlytics>()

    override suspend fun doWork(): Result {
        val email = inputData.getString("email")
        val name = inputData.getString("name")
        // If either value is missing or empty, the work fails at once and never reaches the
        // repository.
        if (email.isNullOrEmpty() || name.isNullOrEmpty()) {
            return Result.failure()
        }

        val result = friendService.addFriend(email, name, AnalyticsEvents.FriendMethod.REQUEST_ACCEPTED)
        // Every outcome other than Success fails the work, whatever its kind.
        if (result !is Outcome.Success) {
            val error = "AddFriendService Failed to add friend $result"
            Log.w("BeerTime", error)
            crashlytics.recordException(Exception(error))
            return Result.failure()
        }

        // Ensure we sync up the server state
        syncService.syncIncomingRequests()

        // The sync's result is not inspected, so the work succeeds once the friend has been added.
        return Result.success()
    }
}
