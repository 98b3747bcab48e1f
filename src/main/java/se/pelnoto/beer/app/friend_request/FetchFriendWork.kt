/*
 * Runs as a WorkManager coroutine job that reads a user id from its input data and asks the
 * Koin-injected FriendRepository to fetch that user's friends.
 */
package se.pelnoto.beer.app.friend_request

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import repository.FriendRepository

class FetchFriendWork(
    context: Context,
    params: WorkerParameters
): CoroutineWorker(context, params), KoinComponent {

    private val syncUseCase: FriendRepository by inject()
    
    override suspend fun doWork(): Result {
        // A missing "id" key yields 0, which is still passed to fetchFriends.
        val userId = inputData.getInt("id", 0)
        syncUseCase.fetchFriends(userId)
        // Success is reported whenever fetchFriends returns without throwing; this job never asks
        // for a retry.
        return Result.success()
    }
}
