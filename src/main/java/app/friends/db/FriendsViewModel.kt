/*
 * Exposes friends, incoming friend requests, the user's location and unanswered chat messages as
 * flows, and runs syncs through the friends, friend-request and chat repositories. Friend lists
 * come from the repository's friends flow, are marked with unanswered inbox messages, and are
 * paired with non-dismissed incoming requests as FriendsList values. A fetch syncs requests, then
 * friends, then the chat inbox, setting two loading flags around the work and pushing failures to
 * errorEvents. Other actions are launched in viewModelScope or exposed as suspend functions that
 * delegate to the repositories.
 */
package app.friends.db

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsEvents.FriendMethod
import app.analytics.AnalyticsEvents.MessageSource
import app.analytics.Outcome
import app.chat.dao.ChatRepository
import app.converters.Logger
import app.friend_request.dao.FriendRequestSync
import app.username.BeerSessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.app.friends.FriendsRepository

class FriendsViewModel(
    application: Application,
    private val friendsRepository: FriendsRepository,
    private val friendsRequestRepository: FriendRequestSync,
    userRepository: BeerSessionManager,
    private val chatRepository: ChatRepository
) : AndroidViewModel(application) {

    /**
     * Holds the job from the last startFriendsPolling call, so a new fetch is not launched while
     * that one is still active.
     */
    private var pollJob: Job? = null

    private val friendsLoading = MutableStateFlow(false)

    private val requestsLoading = MutableStateFlow(false)

    /**
     * Dismissed requests are dropped here, so both combined lists only carry requests that are
     * still open.
     */
    private val incomingRequests = friendsRequestRepository.getIncomingRequests().map { requests ->
        requests.filter {
            !it.isDismissed()
        }
    }

    val drinkingFriends =
        friendsRepository.friendsFlow.map { friends ->
            friends.filter { friend ->
                friend.isDrinking or friend.hasRecentlyBeenDrinking()
            }
        }

    /**
     * Starts from 0 and keeps its last count between subscriptions. WhileSubscribed(0) stops
     * collecting the repository as soon as the last collector leaves.
     */
    val friendCount = friendsRepository.friendsFlow.map { newFriendsList ->
        newFriendsList.size
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(0),
        initialValue = 0
    )

    // Friends with an unanswered inbox message get marked, then paired with the incoming requests
    val friendsWithMessagesAndRequests =
        friendsRepository.friendsFlow
            .map { friends ->
                val messages = chatRepository.loadInboxMessages().filter {
                    // The inbox is reloaded on every emission of the friends flow. Only messages
                    // with no answerTime count, so a friend whose messages were all answered is
                    // left unmarked.
                    it.answerTime == null
                }
                friends.map { friend ->
                    if (messages.any { message -> message.fromId == friend.id }) {
                        // Example: a friend with id 7 and an unanswered message with fromId 7 is
                        // copied with a new message value and messageTime set to now. The list
                        // keeps its order and size.
                        friend.copy(message = Logger.newMessage(), messageTime = DateTime.now())
                    } else {
                        friend
                    }
                }
            }
            .combine(incomingRequests) { friends, incoming ->
                FriendsList(
                    friends,
                    incoming
                )
            }

    /**
     * combine emits only after both flows have produced a value, then again on each change to
     * either, using the latest value of the other.
     */
    val drinkingFriendsAndRequests =
        drinkingFriends.combine(incomingRequests) { friends, incoming ->
            FriendsList(
                friends,
                incoming
            )
        }

    /**
     * sample drops intermediate updates and emits at most the latest one per window. The current
     * value is used as the initial state, so collectors get a location before the first window
     * closes.
     */
    val location =
        userRepository.locationState
            .sample(8000) // eight secs
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(0),
                userRepository.locationState.value
            )

    /**
     * With no replay or buffer, emit suspends until every current collector takes the failure. A
     * failure emitted while nothing collects is lost.
     */
    val errorEvents = MutableSharedFlow<Outcome.Failure>()

    /**
     * Emits true only while both flags are true; runFetchFriendsData sets and clears them
     * together.
     */
    val loading = friendsLoading.combine(requestsLoading) { isLoadingFriends, isLoadingRequests ->
        isLoadingFriends && isLoadingRequests
    }

    fun dismissAllNotifications() = viewModelScope.launch {
        // Only the notification flags are cleared; nothing is fetched.
        friendsRepository.dismissAllNotifications()
    }

    fun dismissNotification(friendId: Int) = viewModelScope.launch {
        friendsRepository.dismissNotification(friendId)
    }

    fun updateDrinkingState() = viewModelScope.launch {
        val currentFriends = friendsRepository.friendsFlow.first()
        // Passes true, as onlyDrinking is used in runFetchFriendsData, when the current list is
        // non-empty, and false when it is empty.
        friendsRepository.pruneFriends(currentFriends.isNotEmpty())
    }

    fun syncFriends(friendId: Int, muted: Boolean) = viewModelScope.launch {
        friendsRepository.setMuted(friendId, muted)
    }

    /**
     * Each call runs a single fetch; nothing here repeats it on a timer.
     */
    fun startFriendsPolling() {
        // A call launches a fetch unless the previous one is still running.
        if (pollJob?.isActive != true) {
            pollJob = viewModelScope.launch {
                // first() takes the list present now, so a non-empty list limits the fetch to
                // onlyDrinking.
                val currentFriends = friendsRepository.friendsFlow.first()
                runFetchFriendsData(currentFriends.isNotEmpty())
            }
        }
    }

    suspend fun dismissFriendRequest(request: IncomingFriendRequest) = friendsRequestRepository.dismissIncomingRequest(request.id)

    /**
     * Fetches with onlyDrinking false regardless of what is already loaded.
     */
    suspend fun refreshFriends() = runFetchFriendsData()

    private suspend fun runFetchFriendsData(onlyDrinking: Boolean = false) = run {
        Logger.log(this, "fetchFriendsData onlyDrinking[$onlyDrinking]")
        friendsLoading.value = true
        requestsLoading.value = true
        // Requests are synced first, and their outcome becomes the receiver of this block, read
        // later as this.
        friendsRequestRepository.syncIncomingRequests().run {
            val friendsSync = friendsRepository.pruneFriends(onlyDrinking)
            // A friends error takes precedence over a requests error
            if (friendsSync is Outcome.Failure) {
                errorEvents.emit(friendsSync)
                Log.e("BeerTime", "Fetch friends requests error ${friendsSync.message}")
            } else {
                // Example: if requests fail and friends succeed, the requests failure is emitted.
                // If both fail, only the friends failure is emitted and the requests error is not
                // logged.
                if (this is Outcome.Failure) {
                    errorEvents.emit(this)
                    Log.e("BeerTime", "Incoming requests error ${this.message}")
                }
            }
            // Runs after both results are handled and before the loading flags are cleared,
            // whatever the outcomes.
            chatRepository.syncAllInbox()
            friendsLoading.value = false
            requestsLoading.value = false
            // The friends outcome is the function's result; the requests outcome is not returned.
            friendsSync
        }
    }

    suspend fun sendFriendMessage(friend: Friend, messageType: Int, source: MessageSource): Outcome<Unit> {
        val message =
            if(messageType == 1) {
                // messageType 1 picks the cheers text. Every other value picks the sit-tight text,
                // and each text is formatted with a value from Logger.
                getApplication<Application>().getString(R.string.message_cheers, Logger.cheers())
            } else {
                getApplication<Application>().getString(R.string.message_sit_tight, Logger.sitTight())
            }
        return friendsRepository.sendMessage(friend.id, message, messageType, source)
    }

    suspend fun inviteFriend(email: String, name: String, method: FriendMethod): Outcome<Unit> = friendsRepository.addFriend(email, name, method)
}
