/*
 * Serves friend request state to a screen. Two request streams from the sync source are each
 * combined with the session user, stripped of nulls and merged into one stream of list pairs.
 * addFriend, refresh and resendRequest raise isLoading around their repository calls. refresh
 * shares one launched sync job among callers.
 */
package app.friendrequests.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsEvents.FriendMethod
import app.analytics.Outcome
import app.friend_request.dao.FriendRequestSync
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest
import se.pelnoto.beer.app.friends.FriendsRepository
import app.username.BeerSessionManager

class FriendRequestViewModel(
    private val friendsRepository: FriendsRepository,
    private val friendsRequestRepository: FriendRequestSync,
    userRepository: BeerSessionManager,
) : ViewModel() {

    /**
     * Set to true before, and to false after, the repository calls in addFriend, resendRequest and
     * the refresh sync.
     */
    val isLoading = MutableStateFlow(false)
    /**
     * refresh checks this, so a caller waits on a running sync instead of starting a new one.
     */
    private var refreshJob: Job? = null

    private val incomingRequests = userRepository.combineWithUser(friendsRequestRepository.getIncomingRequests()).filterNotNull()
    private val outgoingRequests = userRepository.combineWithUser(friendsRequestRepository.getOutgoingRequests()).filterNotNull()
    /**
     * Emits once both streams have a value, then again on any change, reusing the other stream's
     * latest list.
     */
    val friendRequests = combineTransform(incomingRequests, outgoingRequests) { incoming, outgoing ->
        emit(FriendRequestLists(incoming, outgoing))
    }

    suspend fun addFriend(email: String?, name: String, method: FriendMethod): Outcome<Unit> {
        isLoading.value = true
        val result = friendsRepository.addFriend(email, name, method)
        isLoading.value = false
        return result
    }

    suspend fun acceptIncomingRequest(incomingFriendRequest: IncomingFriendRequest) {
        friendsRequestRepository.deleteIncomingRequest(incomingFriendRequest)
    }

    suspend fun cancelOutgoingRequest(outgoingFriendRequest: OutgoingFriendRequest) {
        friendsRequestRepository.deleteOutgoingRequest(outgoingFriendRequest)
    }

    // Starts a sync unless one is already running, then waits for the running sync to finish.
    suspend fun refresh(): Outcome<Unit> {
        // Stays Success unless this call launched the sync and a sync result failed.
        var outcome: Outcome<Unit> = Outcome.Success(Unit)

        // A null or finished job means no sync is running.
        if (refreshJob?.isActive != true) {
            refreshJob = viewModelScope.launch() {
                isLoading.value = true
                // Outgoing sync starts after incoming completes, even if incoming failed.
                val incomingResult = friendsRequestRepository.syncIncomingRequests()
                val outgoingResult = friendsRequestRepository.syncOutgoingRequests()
                isLoading.value = false

                if (incomingResult !is Outcome.Success) outcome = incomingResult
                // If both fail, the outgoing failure replaces the incoming one.
                if (outgoingResult !is Outcome.Success) outcome = outgoingResult
            }
        }

        // Waits for the sync to finish, so outcome is written before it is returned.
        refreshJob?.join()
        return outcome
    }

    suspend fun resendRequest(outgoingFriendRequest: OutgoingFriendRequest): Outcome<OutgoingFriendRequest> {
        isLoading.value = true
        val result = friendsRequestRepository.dismissOutgoingRequest(outgoingFriendRequest.id)
        isLoading.value = false
        return result
    }
}
