/*
 * Supplies a map screen with friends who have usable locations and with camera moves, emitted as
 * ZoomInfo lists on zoomInfos. Each new friends list triggers one automatic zoom until
 * focusOnContact clears the guard. A contact requested before any friends load is parked and
 * applied on the next list.
 */
package app.map

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Outcome
import app.user.User
import app.username.BeerSessionManager
import app.util.toLatLng
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.app.friends.FriendsRepository
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class NearbyFriendsViewModel(
    application: Application,
    private val userRepository: BeerSessionManager,
    private val friendsRepository: FriendsRepository,
) : AndroidViewModel(application) {

    private val friends: Flow<List<Friend>> = friendsRepository.friendsFlow

    val loadingState = MutableStateFlow(false)

    val currentLocation: StateFlow<Location?> = userRepository.locationState

    /**
     * Created with no replay or buffer, so emit waits for current collectors, and lists emitted
     * while nothing collects are dropped.
     */
    val zoomInfos = MutableSharedFlow<List<ZoomInfo>>()

    /**
     * Set by every updateZoomLevels call and cleared only in focusOnContact; while it is set, new
     * friend lists no longer move the camera.
     */
    private var isUpdatingZoom = false
    /**
     * Written only by focusOnContact when the list is empty, and it stays set until such a call
     * replaces it.
     */
    private var pendingContactId: Int? = null
    val selectedFriend = MutableStateFlow<FriendWithLocation?>(null)

    /**
     * With WhileSubscribed() and no timeout, upstream collection stops when the last subscriber
     * leaves and restarts from scratch on the next one.
     */
    val friendsWithLocation: StateFlow<List<FriendWithLocation>> =
        FriendsWithLocationFlow(friendsRepository.friendsFlow)
            .onEach { friendsWithLocation ->
                if (!isUpdatingZoom) {
                    // Runs inside collection, so the next list waits until this zoom's emit
                    // returns.
                    updateZoomLevels(friendsWithLocation, pendingContactId)
                }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

    fun getUserPreferences(): User = userRepository.user

    /**
     * The guard is reset first so the focus applies even after an earlier auto-zoom. An empty
     * current list defers the id, otherwise the zoom runs now. An id matching no located friend
     * falls back to all-friends bounds and the user's location.
     */
    fun focusOnContact(contactId: Int?) {
        isUpdatingZoom = false
        if (friendsWithLocation.value.isEmpty()) {
            pendingContactId = contactId
        } else {
            viewModelScope.launch {
                updateZoomLevels(friendsWithLocation.value, contactId)
            }
        }
    }

    suspend fun refreshFriends(): Outcome<Unit> =
        friendsRepository.pruneFriends(true)

    fun selectFriend(friend: FriendWithLocation?) {
        selectedFriend.value = friend
    }

    /**
     * Emits nothing when no friend has a location, because computeFriendsZoom returns null.
     */
    fun zoomToFriends(): Job = viewModelScope.launch {
        val friendsZoom = computeFriendsZoom(friendsWithLocation.value)
        if (friendsZoom != null) {
            zoomInfos.emit(listOf(friendsZoom))
        }
    }

    fun emitZoomInfo(zoomInfo: ZoomInfo): Job = viewModelScope.launch {
        zoomInfos.emit(listOf(zoomInfo))
    }

    fun zoomToCurrentLocation() {
        val currentLoc = currentLocation.value
        if (currentLoc != null) {
            val zoom = ZoomInfo.Point(15f, 300, currentLoc.toLatLng())
            emitInScope(zoomInfos, viewModelScope, listOf(zoom))
        }
    }

    /**
     * Reuses the builder so the corners stay included, then adds points radius·sin45° north and
     * east, and the same distance south and west, of the centre. With radius 500 that is about 354
     * m each way, so even a single friend gets a viewable box.
     */
    private fun buildBoundsAround(
        southwest: LatLng,
        northeast: LatLng,
        radius: Int,
    ): LatLngBounds {
        val builder = LatLngBounds.Builder()
        builder.include(southwest)
        builder.include(northeast)
        val bounds = builder.build()
        // Extend the bounds by radius meters diagonally from the center in both directions.
        val center = bounds.center
        val diag = radius.toDouble()
        builder.include(
            offsetLatLng(
                center,
                diag * sin(PI / 4), diag * cos(
                    PI / 4
                )
            ),
        )
        builder.include(
            offsetLatLng(
                center,
                -diag * sin(PI / 4), -diag * cos(
                    PI / 4
                )
            ),
        )
        return builder.build()
    }

    private fun computeFriendsZoom(friends: List<FriendWithLocation>?): ZoomInfo? {
        val latLngs = friends?.map { it.latLngWrapper }
        if (latLngs.isNullOrEmpty()) {
            return null
        }
        // A single friend gives a zero-size box, which buildBoundsAround then widens.
        val southWest = LatLng(latLngs.minOf { it.latitude }, latLngs.minOf { it.longitude })
        val northEast = LatLng(latLngs.maxOf { it.latitude }, latLngs.maxOf { it.longitude })
        val bounds = buildBoundsAround(southWest, northEast, 500)
        return ZoomInfo.Bounds(duration = 1000, bounds = bounds)
    }

    /**
     * A matching target yields a single point move. Otherwise up to two moves are emitted in
     * order: the friends' bounds, then the user's location. If neither is available, nothing is
     * emitted.
     */
    private suspend fun updateZoomLevels(
        drinkingFriends: List<FriendWithLocation>,
        targetContactId: Int?,
    ) {
        isUpdatingZoom = true
        val toShow = drinkingFriends.find { it.friend.id == targetContactId }
            ?.let { friendWithLoc ->
                listOf(
                    ZoomInfo.Point(15f, 300, friendWithLoc.latLngWrapper),
                )
            }
            ?: listOfNotNull(
                computeFriendsZoom(drinkingFriends),
                currentLocation.value?.let { loc ->
                    ZoomInfo.Point(
                        12f,
                        2000,
                        loc.toLatLng(),
                    )
                },
            )
        if (toShow.isNotEmpty()) {
            zoomInfos.emit(toShow)
        }
    }

    /**
     * Maps every upstream friends list to exactly one downstream list, which can be empty. A
     * friend is kept only if hasValidLocation passes and getLatLngWrapper returns non-null.
     */
    class FriendsWithLocationFlow(
        private val source: Flow<List<Friend>>,
    ) : Flow<List<FriendWithLocation>> {
        override suspend fun collect(collector: FlowCollector<List<FriendWithLocation>>) {
            source.collect(
                FilteringCollector(collector),
            )
        }

        class FilteringCollector(
            private val collector: FlowCollector<List<FriendWithLocation>>,
        ) : FlowCollector<List<Friend>> {
            override suspend fun emit(value: List<Friend>) {
                collector.emit(
                    value
                        .filter { it.hasValidLocation() }
                        .mapNotNull { friend ->
                            friend.getLatLngWrapper()?.let { FriendWithLocation(friend, it) }
                        }
                )
            }
        }
    }
}
