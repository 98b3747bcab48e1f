/*
 * Shows the user's own position and nearby friends as markers on a Huawei map, using data the
 * shared NearbyFriendsViewModel supplies. Once the view has a non-zero size, onViewCreated
 * requests the map. onMapReady configures the map, adds a hidden accuracy circle and sets
 * loadingState to true. That value starts the flow collectors, which add, remove and animate
 * markers and react to selection and zoom requests. Each marker's tag holds its
 * FriendWithLocation, and that tag is how markers are matched to friends. onDestroyView sets
 * loadingState back to false and drops the map references, so the next view waits for its own map.
 */
package app.map2

import android.animation.Animator
import android.animation.AnimatorSet
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import app.user.User
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.SupportMapFragment
import com.huawei.hms.maps.model.BitmapDescriptorFactory.fromResource
import com.huawei.hms.maps.model.Circle
import com.huawei.hms.maps.model.CircleOptions
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.MapStyleOptions.loadRawResourceStyle
import com.huawei.hms.maps.model.Marker
import com.huawei.hms.maps.model.MarkerOptions
import app.converters.PreferenceStore
import app.converters.hasLocationPermission
import app.util.toLatLng
import app.util.viewLifecycleScope
import app.ui.ToastHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.map.FriendWithLocation
import app.map.MarkerAnimator
import app.map.NearbyFriendsViewModel
import app.map.ZoomInfo
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.Friend

class FriendsMapFragment : SupportMapFragment(), MarkerAnimator, OnMapReadyCallback {

    private val locationService: ToastHelper by inject()
    private val viewModel: NearbyFriendsViewModel by activityViewModel()

    private lateinit var customInfoWindowAdapter: BalloonInfoWindowAdapter
    private var map: HuaweiMap? = null

    private lateinit var circleOptions: CircleOptions
    private var accuracyCircle: Circle? = null

    private var myLocationMarker: Marker? = null
    /**
     * Markers for friends currently on the map; each marker's tag is set to its FriendWithLocation
     * when it is added and again on every update.
     */
    private val friendMarkers = mutableListOf<Marker>()
    private val settings: PreferenceStore by inject()

    /**
     * The first call adds the marker. Later calls animate it from its current position to the new
     * location and swap its icon. This animator runs on its own, outside animatorSet.
     */
    private fun updateMyLocationMarker(map: HuaweiMap, iconResId: Int, location: Location) {
        myLocationMarker?.also { marker ->
            val start = marker.position.toLatLngPoint()
            val end = location.toLatLng()
            animateLatLng(start, end) { value -> marker.position = value.latLng }.also { animator ->
                animator.start()
            }
            marker.setIcon(fromResource(iconResId))
        } ?: run {
            myLocationMarker = map.addMarker(
                MarkerOptions()
                    .position(location.toLatLng().latLng)
                    .icon(fromResource(iconResId))
            )
        }
    }

    /**
     * A null list leaves all markers as they are, while an empty list removes every friend marker.
     * For example, with markers for ids 1 and 2 and a list holding ids 2 and 3, marker 1 is
     * removed, a marker for 3 is added, and markers 2 and 3 both get position animators.
     */
    private fun updateFriendMarkers(drinkingFriends: List<FriendWithLocation>?) {
        if (drinkingFriends == null) return
        val map = map ?: return
        // filter returns a new list, so removeMarker can remove entries from friendMarkers while
        // this loop runs.
        friendMarkers.filter { marker ->
            drinkingFriends.none { it.friend.id == marker.tagDownCast?.friend?.id }
        }.forEach { removeMarker(it) }
        drinkingFriends.filter { friendWithLocation ->
            friendMarkers.none { marker ->
                marker.tagDownCast?.friend?.id == friendWithLocation.friend.id
            }
        }.forEach { friendWithLocation ->
            val (friend, location) = friendWithLocation
            // The friend's glassCount is passed to fromResource as the drawable resource id of the
            // icon.
            val marker = map.addMarker(
                MarkerOptions().apply {
                    position(location.latLng)
                    anchorMarker(.5f, .5f)
                    icon(
                        fromResource(friend.glassCount)
                    )
                }
            )
            marker.tag = friendWithLocation
            friendMarkers.add(marker)
        }

        val animators = mutableListOf<Animator>()
        friendMarkers.forEach { marker ->
            drinkingFriends.firstOrNull { it.friend.id == marker.tagDownCast?.friend?.id }?.also { friendWithLocation ->
                val selectedFriend = friendWithLocation.friend
                val location = friendWithLocation.latLngWrapper

                // The tag is refreshed so later lookups and the info window see the latest
                // FriendWithLocation.
                marker.tag = friendWithLocation
                marker.setIcon(fromResource(selectedFriend.glassCount))
                animators.add(
                    animateLatLng(
                        start = marker.position.toLatLngPoint(),
                        end = location
                    ) { update -> marker.position = update.latLng }
                )
                // The accuracy circle follows only the marker whose info window is open, which is
                // the selected friend.
                if (marker.isInfoWindowShown) {
                    updateAccuracyCircle(
                        markerCircle = accuracyCircle,
                        marker = marker,
                        friend = selectedFriend,
                        location = location.latLng
                    )
                }
            }
        }

        // The previous batch is cancelled so that two sets never move the same markers at once;
        // all moves in this batch run together over 1000 ms.
        animatorSet?.cancel()
        animatorSet = AnimatorSet().apply {
            duration = 1000
            playTogether(animators)
        }.also { animatorSet ->
            animatorSet.start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customInfoWindowAdapter = BalloonInfoWindowAdapter(layoutInflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Setting this to false means the collectors of a recreated view wait until its map is
        // ready and this is set to true again.
        viewModel.loadingState.value = false
        animatorSet?.cancel()
        animatorSet = null
        friendMarkers.clear()
        myLocationMarker = null
        accuracyCircle = null
        map = null
    }

    override fun onMapReady(huaweiMap: HuaweiMap) {
        // The map is adopted only if the view is at least RESUMED at callback time; otherwise map
        // stays null and loadingState is not set.
        if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            map = huaweiMap.apply {
                this.mapType = settings.mapType
                this.setMapStyle(
                    loadRawResourceStyle(
                        context,
                        R.raw.hms_map_style_dark
                    )
                )
                // The map's own location layer is enabled only when the context has location
                // permission.
                this.setMyLocationEnabled(requireContext().hasLocationPermission)
                val map = this
                uiSettings.apply {
                    isZoomControlsEnabled = false
                    isMyLocationButtonEnabled = false
                    isCompassEnabled = false
                }
                setInfoWindowAdapter(customInfoWindowAdapter)
                // Tapping a friend's info window asks the view model to zoom to that friend's
                // location.
                setOnInfoWindowClickListener { marker ->
                    val location = marker.tagDownCast?.latLngWrapper
                    if (location != null)
                        viewModel.emitZoomInfo(ZoomInfo.Point(15f, 300, location))
                }
                // Clearing the selection makes the selectedFriend collector hide the open info
                // window.
                setOnMapClickListener { position ->
                    accuracyCircle?.isVisible = false
                    viewModel.selectFriend(null)
                }

                // circleOptions is built in onViewCreated, which runs before getMapAsync is
                // called, so it is initialized here.
                accuracyCircle = map.addCircle(circleOptions)
                // Returning true for the own marker consumes the click, so only the toast appears.
                // Returning false for friends lets the map's default marker handling run after the
                // selection is set.
                setOnMarkerClickListener { marker ->
                    if (marker == myLocationMarker) {
                        locationService.showCenteredToast(
                            context,
                            getString(R.string.map_this_is_you)
                        )
                        true
                    } else {
                        viewModel.selectFriend(marker.tagDownCast)
                        false
                    }
                }
            }
            viewModel.loadingState.value = true
        }
    }

    private var animatorSet: AnimatorSet? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The circle starts hidden with radius 0; showFriendLocation later gives it a center and
        // radius.
        circleOptions = CircleOptions().apply {
            center(LatLng(0.0, 0.0))
            radius(0.0)
            fillColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.AccuracyCircleInner
                )
            )
            strokeColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.AccuracyCircleOuter
                )
            )
            strokeWidth(2f)
            visible(false)
        }

        val viewTreeObserver = view.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The map is requested only after layout gives the view a non-zero size. The
                // listener removes itself, so getMapAsync is called once per view.
                if (view.measuredHeight > 0 && view.measuredWidth > 0) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    getMapAsync(this@FriendsMapFragment)
                }
            }
        })

        // Everything below needs a ready map, so it starts only when loadingState turns true and
        // map is set.
        viewModel.loadingState.onEach { loaded ->
            if (!loaded) return@onEach
            val map = map ?: return@onEach

            viewModel.currentLocation.filterNotNull().onEach { currentLocation ->
                customInfoWindowAdapter.setLastKnownLocation(currentLocation)
                // Calling showInfoWindow on windows that are already shown makes the adapter
                // render them again with the new location.
                friendMarkers.filter { it.isInfoWindowShown }.forEach { it.showInfoWindow() }
                // The own-location marker is drawn only for a user with a JWT token and a name
                // set; glassCount is used as the icon's resource id.
                viewModel.getUserPreferences().takeIf { user: User ->
                    user.hasJwtToken() && user.nameSet
                }?.let { user ->
                    updateMyLocationMarker(map, user.glassCount, currentLocation)
                }
            }.launchIn(viewLifecycleScope)

            viewModel.friendsWithLocation.onEach { updateFriendMarkers(it) }
                .launchIn(viewLifecycleScope)

            // Zoom updates are only applied once the view has a width
            viewModel.zoomInfos
                .filter { view.width > 0 }
                .onEach { zoomInfos ->
                    map.animateCameraSequence(viewLifecycleScope, zoomInfos.iterator())
                }.launchIn(viewLifecycleScope)

            viewModel.selectedFriend.onEach {
                // Any running circle animation is cancelled before the circle is moved or hidden
                // for the new selection.
                accuracyCircle?.animatorSet?.cancel()
                if (it != null) {
                    showFriendLocation(it)
                } else {
                    hideAccuracyAndInfoWindows()
                }
            }.launchIn(viewLifecycleScope)

            // This runs only on a fresh start. A missing id, 0 or a negative number becomes null.
            // The key is removed afterwards so the focus request is not sent again.
            if (savedInstanceState == null) arguments?.also { bundle ->
                val targetId = bundle.getInt("target_id", 0).takeIf { it > 0 }
                viewModel.focusOnContact(targetId)
                bundle.remove("target_id")
            }
        }.launchIn(viewLifecycleScope)
    }

    private fun showFriendLocation(friendWithLocation: FriendWithLocation) {
        val selectedFriend = friendWithLocation.friend

        // The 50 ms delay comes before the marker lookup. A missing marker is treated like one
        // that is already shown, so the !! is reached only when a marker was found.
        viewLifecycleScope.launch {
            delay(50)
            val selectedFriendMarker =
                selectedFriend.findMarkerFor(friendMarkers)
            if (!(selectedFriendMarker?.isInfoWindowShown
                    ?: true)
            ) {
                selectedFriendMarker!!.showInfoWindow()
            }
        }
        selectedFriend.getLatLngWrapper()?.let { latLngWrapper ->
            accuracyCircle?.apply {
                center = latLngWrapper.latLng
                // A friend without an accuracy value gets a radius of 100.0.
                radius = selectedFriend.accuracy ?: 100.0
                isVisible = true
            }
        }
    }

    private fun hideAccuracyAndInfoWindows() {
        accuracyCircle?.isVisible = false
        // Only the first marker found with its info window shown is hidden.
        friendMarkers.removeInfoWindows()
    }

    private fun removeMarker(marker: Marker) {
        marker.remove()
        friendMarkers.remove(marker)
    }

    /**
     * The center animates from the marker's current position and the radius from the circle's
     * current radius, both over 1000 ms. A missing accuracy value targets a radius of 100.0.
     */
    private fun updateAccuracyCircle(
        markerCircle: Circle?,
        marker: Marker,
        friend: Friend,
        location: LatLng
    ) {
        markerCircle?.let { circle ->
            val centerAnimator = animateLatLng(
                start = marker.position.toLatLngPoint(),
                end = location.toLatLngPoint()
            ) { update -> circle.center = update.latLng }
            val radiusAnimator = animateDouble(
                start = circle.radius,
                end = friend.accuracy ?: 100.0,
            ) { update -> circle.radius = update }
            val animatorSet = AnimatorSet().apply {
                playTogether(centerAnimator, radiusAnimator)
            }
            // For example, a move of 80 re-opens the info window when the animation ends, while a
            // move of 30 does not.
            if ((marker.position.distanceBetween(location)) > 50f) {
                // only re-show the info window when the position changed significantly
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(p0: Animator?) {
                        marker.showInfoWindow()
                    }

                    override fun onAnimationRepeat(p0: Animator?) {
                    }

                    override fun onAnimationCancel(p0: Animator?) {
                    }

                    override fun onAnimationStart(p0: Animator?) {
                    }
                })
            }
            animatorSet.setDuration(1000).start()
            // The set is stored in the circle's tag.
            circle.tag = animatorSet
        }
    }

    private fun List<Marker>.removeInfoWindows() {
        firstOrNull { it.isInfoWindowShown }?.hideInfoWindow()
    }

    private fun Friend.findMarkerFor(markers: List<Marker>): Marker? {
        return markers.firstOrNull { it.tagDownCast?.friend?.id == id }
    }

    companion object {
        /**
         * A null targetId leaves the bundle empty, and onViewCreated then reads the default 0,
         * which becomes null.
         */
        fun newInstance(targetId: Int?) = FriendsMapFragment().apply {
            arguments = Bundle().apply {
                if (targetId != null) {
                    putInt("target_id", targetId)
                }
            }
        }
    }
}
