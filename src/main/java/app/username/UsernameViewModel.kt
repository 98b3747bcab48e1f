/*
 * Drives a username field. Each edit cancels any pending availability check and validates the text
 * locally. If the text differs from the starting name, ignoring case, a delayed repository check
 * starts. Results reach the UI through usernameState as Idle, Loading, Complete or Failed, each
 * with a localized message. Saving is separate: updateUsername returns a flow that reports Loading
 * and then the outcome of setUsername.
 */
package app.username

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import se.pelnoto.beer.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import app.analytics.Outcome as AppResult
import app.analytics.Result2 as Result

class UsernameViewModel(
    application: Application,
    private val userRepository: BeerSessionManager
) : AndroidViewModel(application) {

    private val appContext: Context get() = getApplication()

    companion object

    /**
     * Written by validation, onUsernameChanged and the availability check, but never by
     * updateUsername, which reports through its own flow.
     */
    val usernameState: MutableStateFlow<Result<Unit>> = MutableStateFlow(Result.Idle())

    /**
     * Holds the latest check so the next edit can cancel it before starting another.
     */
    private var availabilityJob: Job? = null

    private fun checkUsernameAvailability(username: String) {
        usernameState.value = Result.Loading(appContext.getString(R.string.username_checking))
        availabilityJob = viewModelScope.launch {
            // The repository is queried one second after Loading is shown. A newer name cancels
            // this check first.
            delay(1000)
            val response = userRepository.checkUsernameAvailable(username)
            if (response is AppResult.Success) {
                if (response.data) {
                    usernameState.value = Result.Complete(
                        Unit,
                        appContext.getString(R.string.username_is_available, username),
                    )
                } else usernameState.value = Result.Failed(appContext.getString(R.string.username_taken))
            } else {
                usernameState.value = Result.Failed(appContext.getString(R.string.username_check_fail))
            }
        }
    }

    /**
     * Returns the name only if it passes every rule; otherwise sets the matching state and returns
     * null. An empty field resets to Idle rather than showing an error. "ab" stops at the length
     * rule, so the character rule is never reached.
     */
    private fun validateUsername(potentialUsername: String): String? {
        if (potentialUsername.isEmpty()) {
            usernameState.value = Result.Idle()
            return null
        }
        if (potentialUsername.length < 4) {
            usernameState.value = Result.Failed(
                appContext.getString(R.string.username_too_few_characters, 4)
            )
            return null
        }
        // matches must cover the whole string, so "bob!" fails while "bob_1" passes.
        if (!"^[a-zA-Z0-9_]*".toRegex().matches(potentialUsername)) {
            usernameState.value = Result.Failed(appContext.getString(R.string.username_illegal_characters))
            return null
        }
        return potentialUsername
    }

    fun onUsernameChanged(usernameStartValue: String, potentialUsername: String) {
        availabilityJob?.cancel()
        val username = validateUsername(potentialUsername)
        // A null here means validateUsername has already set the state.
        if (!username.isNullOrBlank()) {
            // With start value "Bob" and input "bob", the state goes Idle and no network check
            // runs.
            if (potentialUsername.equals(
                    other = usernameStartValue,
                    ignoreCase = true,
                )
            ) {
                usernameState.value = Result.Idle()
            } else {
                checkUsernameAvailability(username)
            }
        }
    }

    /**
     * The flow is cold, so setUsername runs only when collected, and again on each collection.
     */
    fun updateUsername(username: String?): Flow<Result<Unit>> = flow {
        emit(Result.Loading(appContext.getString(R.string.username_updating)))
        val response = userRepository.setUsername(username)
        if (response is AppResult.Success) {
            emit(Result.Complete(Unit))
        } else if (response is AppResult.Failure) {
            if (response is AppResult.Failure.AlreadyExists) {
                emit(Result.Failed(appContext.getString(R.string.username_taken)))
            } else {
                emit(Result.Failed(appContext.getString(R.string.username_failed_to_set, response.message)))
            }
        }
    }

}
