/*
 * Turns typed username input into a search state exposed through uiState. searchUsername validates
 * first. Invalid input resets the state to Idle and cancels any pending search. Valid input shows
 * Loading and starts a delayed lookup that replaces any earlier one. The result becomes Complete,
 * or Failed when the user is already a friend, not found, or the lookup fails.
 */
package app.friends

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Outcome
import app.analytics.Result2
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.common.dto.PublicUserInfoDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AddFriendViewModel(
    application: Application,
    private val friendsRepository: FriendsRepository,
) : AndroidViewModel(application) {
    val uiState: MutableStateFlow<Result2<PublicUserInfoDto>> = MutableStateFlow(Result2.Idle())

    /**
     * Rejects empty input, fewer than four characters, or anything beyond ASCII letters, digits
     * and underscore; "ab_1" passes, "ab-1" fails. Each rejection also resets uiState to Idle.
     */
    private fun isValidUsername(potentialUsername: String): Boolean {
        if (potentialUsername.isEmpty()) {
            uiState.value = Result2.Idle()
            return false
        }

        if (potentialUsername.length < 4) {
            uiState.value = Result2.Idle()
            return false
        }

        if (!"^[a-zA-Z0-9_]*".toRegex().matches(potentialUsername)) {
            uiState.value = Result2.Idle()
            return false
        }

        return true
    }

    private var searchJob: Job? = null

    private fun searchUser(username: String) {
        val application = getApplication<Application>()
        uiState.value = Result2.Loading(application.getString(R.string.add_friend_searching))

        // Only the newest search may write a result, so an older response cannot overwrite a newer
        // one.
        searchJob?.cancel()

        searchJob = viewModelScope.launch {
            // Cancelling during this delay drops the lookup entirely, so fast typing sends one
            // request.
            delay(1_000) // Wait a second before searching

            when (val userLookup = friendsRepository.lookupUser(username)) {
                is Outcome.Success -> {
                    val userInfo = userLookup.data

                    // A user already in the friends list is reported as Failed, not offered as
                    // Complete.
                    val alreadyFriends = friendsRepository.getFriendById(userInfo.id) != null

                    if (alreadyFriends) {
                        val resId = R.string.add_friend_already_friends
                        uiState.value = Result2.Failed(application.getString(resId, userInfo.name))
                    } else {
                        uiState.value = Result2.Complete(userInfo)
                    }
                }

                is Outcome.Failure.NotFound -> {
                    val resId = R.string.add_friend_no_such_username
                    uiState.value = Result2.Failed(application.getString(resId, username))
                }

                is Outcome.Failure -> {
                    uiState.value = Result2.Failed(userLookup.message)
                }
            }
        }
    }

    fun searchUsername(username: String) {
        if (isValidUsername(username)) {
            searchUser(username)
        } else {
            // Stops a pending search so it cannot overwrite the Idle state with a stale result.
            searchJob?.cancel()
        }
    }

    suspend fun sendFriendRequest(publicUserInfoDto: PublicUserInfoDto): Outcome<Unit> =
        friendsRepository.addFriendFromUserInfo(publicUserInfoDto)
}
