/*
 * WorkManager job that reads a friend id from its input and has the Koin-injected
 * FriendsRepository refresh that friend from the server.
 */
package se.pelnoto.beer.app.friends

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FetchFriendWork (context: Context, params: WorkerParameters) : CoroutineWorker(context, params),
    KoinComponent {

    private val friendsRepository: FriendsRepository by inject()

    override suspend fun doWork(): Result {
        // A missing "id" key yields 0, which is still passed to the repository.
        val id = inputData.getInt("id",0)
        friendsRepository.updateFriendFromServer(id)
        return Result.success()
    }
}
