/*
 * Background WorkManager job that syncs incoming and then outgoing friend requests through a
 * Koin-injected FriendRequestSync, and reports success once both calls return.
 */
package se.pelnoto.beer.app.friend_request

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.friend_request.dao.FriendRequestSync
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FetchRequestsWork(context: Context, params: WorkerParameters) : CoroutineWorker(context, params),
    KoinComponent {
    private val repository: FriendRequestSync by inject()

    override suspend fun doWork(): Result {
        // The calls run one after the other; an exception from either leaves doWork before the
        // success result.
        repository.syncIncomingRequests()
        repository.syncOutgoingRequests()

        return Result.success()
    }
}
