/*
 * Shows friends' positions as clustered markers on a Google map, with an accuracy circle for the
 * selected friend and a marker for the user's own location. The map is requested only once the
 * view has a size. onMapReady then builds the ClusterManager and renderer, adds the circle, stores
 * the map and sets loadingState to true. That true value starts the collectors in onViewCreated,
 * which send friend lists to updateMarkers, user locations to updateUserMarker, zoom requests to
 * the camera and the selected friend to moveToFriend or clearSelection. Clicks on markers,
 * clusters and info windows go back to NearbyFriendsViewModel, so selection and zoom reach the map
 * only through its flows.
 */
package map2

import android.animation.Animator
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import app.converters.Logger.hasLocationPermission
import app.converters.PreferenceStore
import app.util.toLatLng
import app.util.viewLifecycleScope
import java.util.ArrayList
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

class MapFragment : SupportMapFragment(), MarkerAnimator, OnMapReadyCallback {
    // Shared with the activity, resolved through Koin
    private val mapViewModel: NearbyFriendsViewModel by activityViewModel()
    private val settingsViewModel: PreferenceStore by inject()

    private lateinit var clusterManager: ClusterManager<DrinkItem>
    /**
     * Null until onMapReady. The loadingState collector returns early while it is null, and the
     * menu toggle only saves the preference in that case.
     */
    private var googleMap: GoogleMap? = null

    /**
     * Assigned inside onMapReady together with clusterManager. getMarkerForItem must not run
     * before that.
     */
    private lateinit var renderer: ClusterRenderer<DrinkItem>

    /**
     * Built in onViewCreated before getMapAsync is requested, so it is ready when onMapReady adds
     * the circle.
     */
    private lateinit var circleOptions: CircleOptions
    private var accuracyCircle: Circle? = null

    /**
     * Holds the marker move animation from the latest updateMarkers call, so the next call can
     * cancel it.
     */
    private var animatorSet: AnimatorSet? = null
    private var userMarker: Marker? = null

    companion object {
        /**
         * A null targetId leaves the bundle without "target_id". onViewCreated then reads the
         * default 0, which becomes a null focus target.
         */
        fun newInstance(targetId: Int?): MapFragment = MapFragment().apply {
            arguments = Bundle().apply {
                targetId?.let {
                    putInt("target_id", it)
                }
            }
        }
    }

    private fun onMapClickClear(latLng: LatLng) {
        mapViewModel.selectFriend(null)
    }

    /**
     * Returning false leaves the click unconsumed, so the map's default marker behaviour still
     * runs after the selection is set.
     */
    private fun onItemClickSelect(item: DrinkItem): Boolean {
        mapViewModel.selectFriend(item.friendItem)
        return false
    }

    private fun onClusterClickClear(cluster: Cluster<DrinkItem>): Boolean {
        mapViewModel.selectFriend(null)
        return false
    }

    private fun onItemInfoZoom(item: DrinkItem) {
        mapViewModel.emitZoomInfo(
            ZoomInfo.Point(15f, 300, item.friendItem.latLngWrapper)
        )
    }

    /**
     * Read again at each use, so calls later in updateMarkers see items that were removed or added
     * earlier in the same call.
     */
    private fun getClusterItems(): Collection<DrinkItem> = clusterManager.algorithm.items

    private fun deselectMarkers() {
        // At most one marker per collection is changed: the first one whose info window is shown.
        clusterManager.clusterMarkerCollection.markers.find { it.isInfoWindowShown }?.hideInfoWindow()
        clusterManager.markerCollection.markers.find { it.isInfoWindowShown }?.hideInfoWindow()
    }

    private fun clearSelection() {
        accuracyCircle?.isVisible = false
        deselectMarkers()
    }

    /**
     * Matches friends to cluster items by friend id. It first drops items whose friend is gone and
     * adds items for new friends. Then each item that matches a friend, including ones just added,
     * gets an animator that slides its rendered marker to the new location. The item is swapped
     * for a fresh DrinkItem only when the animation ends. Example: items A and C with friends A
     * and B: C is removed, B is added, then A and B are both queued in toRemove, with new copies
     * in toAdd.
     */
    private fun updateMarkers(drinkingFriends: List<FriendWithLocation>?) {
        val friends = drinkingFriends

        // A null list clears the items and stops here. An empty list is different: it falls through and
        // every item is filtered out as no longer drinking.
        if (null == friends) {
            clusterManager.clearItems()
            return
        }

        // Remove friends that are no longer drinking
        clusterManager.removeItems(
            getClusterItems().filter { item ->
                friends.none { it.friend.id == item.friendItem.friend.id }
            }
        )

        // Add newly added friends
        friends.filter { friend ->
            getClusterItems().none {
                it.friendItem.friend.id == friend.friend.id
            }
        }.forEach { clusterManager.addItem(DrinkItem(it)) }

        val (toRemove, toAdd, animatedMarkerIds) = Triple(
            ArrayList<DrinkItem>(),
            ArrayList<DrinkItem>(),
            ArrayList<DrinkItem>()
        )
        val animators = getClusterItems()
            .mapNotNull { item ->
                friends.find { it.friend.id == item.friendItem.friend.id }
                    ?.let { Triple(item, it, it.latLngWrapper) }
            }
            .mapNotNull { (item, friend, location) ->
                val itemCopy = DrinkItem(friend)

                // Items without a rendered marker yield no animator and are dropped by mapNotNull.
                // The also block below still runs for them, so they are replaced as well.
                getMarkerForItem(item)?.let { marker ->
                    MarkerAnimator.animateLatLng(
                        item.position.toLatLngPoint(),
                        location
                    ) { updated -> marker.position = updated.toGoogleLatLng() }.also {
                        // Keep the accuracy circle in step with a marker whose info window is open
                        if (marker.isInfoWindowShown) {
                            animatedMarkerIds.add(itemCopy)
                            animateAccuracyCircle(accuracyCircle, marker, friend.friend, location.toGoogleLatLng())
                        }
                    }
                }.also {
                    toRemove.add(item)
                    toAdd.add(itemCopy)
                }
            }

        // Listeners are removed before cancel because cancelling a running Android animator also
        // calls onAnimationEnd. Without this, the older set would swap in its outdated items.
        animatorSet?.removeAllListeners()
        animatorSet?.cancel()

        animatorSet = AnimatorSet().apply {
            duration = 1000
            playTogether(animators)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                // The cluster manager is rebuilt here, not before, so markers move smoothly first
                // and then jump to the reclustered state. It runs at the end of the 1000 ms set.
                override fun onAnimationEnd(animator: Animator) {
                    clusterManager.apply {
                        removeItems(toRemove)
                        addItems(toAdd)
                        cluster()
                    }

                    animatorSet?.removeAllListeners()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            start()
        }
    }

    /**
     * Nothing happens when circle is null. The center moves from the marker's current position to
     * location. The radius moves from its current value to friend.accuracy, or to 100.0 when
     * accuracy is null. Both run together for 1000 ms.
     */
    private fun animateAccuracyCircle(
        circle: Circle?,
        marker: Marker,
        friend: Friend,
        location: LatLng
    ) {

        circle?.let {
            MarkerAnimator.animateLatLng(
                marker.position.toLatLngPoint(),
                location.toLatLngPoint()
            ) { coordinate -> it.center = coordinate.toGoogleLatLng() }.let { coordinateAnimator ->
                MarkerAnimator.animateDouble(
                    it.radius,
                    friend.accuracy ?: 100.0
                ) { radius -> it.radius = radius }.let { sizeAnimator ->
                    AnimatorSet().apply {
                        playTogether(coordinateAnimator, sizeAnimator)

                        // The info window is shown again only when the marker and the new location
                        // are more than 50 apart, and only after both circle animations end.
                        if (marker.position.distanceBetween(location) > 50f) {
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animator: Animator) {
                                }

                                override fun onAnimationEnd(animator: Animator) {
                                    marker.showInfoWindow()
                                }

                                override fun onAnimationCancel(animator: Animator) {
                                }

                                override fun onAnimationStart(animator: Animator) {
                                }
                            })
                        }
                    }
                }
            }.also { set ->
                set.duration = 1000
                set.start()
                // The running set is kept in the circle's tag. The selectedFriend collector checks
                // that tag before cancelling.
                it.tag = set
            }
        }
    }

    private fun findItemForFriend(friend: Friend): DrinkItem? {
        // Returns the first item with the same friend id, or null. getMarkerForItem then passes
        // that null on to the renderer.
        return getClusterItems().firstOrNull { it.friendItem.friend.id == friend.id }
    }

    private fun getMarkerForItem(drinkItem: DrinkItem?): Marker? {
        return renderer.getMarker(drinkItem)
    }

    /**
     * The info window is opened in a coroutine on the fragment's lifecycleScope, while the circle
     * is updated at once. Negative and null accuracy both become 100.0. Example: -1.0 gives a
     * radius of 100.0, and 25.0 stays 25.0.
     */
    private fun moveToFriend(friendWithLocation: FriendWithLocation) {
        lifecycleScope.launch {
            getMarkerForItem(findItemForFriend(friendWithLocation.friend))?.let {
                if (!it.isInfoWindowShown) {
                    it.showInfoWindow()
                }
            }
        }

        val location = friendWithLocation.latLngWrapper
        val accuracy = friendWithLocation.friend.accuracy?.takeUnless { it < 0.0 } ?: 100.0

        accuracyCircle?.apply {
            center = location.toGoogleLatLng()
            radius = accuracy
            isVisible = true
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        // The renderer has to exist before setRenderer, and both adapters share that same renderer
        // instance.
        clusterManager = ClusterManager<DrinkItem>(requireContext(), googleMap).apply {
            this@MapFragment.renderer = ClusterRenderer<DrinkItem>(
                requireContext(), googleMap, this, layoutInflater
            ).apply {
                minClusterSize = 3
            }
            setRenderer(this@MapFragment.renderer)

            algorithm.maxDistanceBetweenClusteredItems = 50

            // Info windows for single items
            markerCollection.setInfoWindowAdapter(
                FriendBalloonAdapter(
                    layoutInflater,
                    mapViewModel,
                    this@MapFragment.renderer
                )
            )

            // Info windows for clusters
            clusterMarkerCollection.setInfoWindowAdapter(
                ClusterBalloonAdapter(
                    layoutInflater,
                    mapViewModel,
                    this@MapFragment.renderer
                )
            )
        }

        googleMap.apply {
            // The my-location layer is enabled only when permission is held, which is why the
            // MissingPermission warning is suppressed.
            isMyLocationEnabled = hasLocationPermission(requireContext())
            // Restores the map type that the menu toggle last saved.
            mapType = settingsViewModel.mapType
            setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(),
                    R.raw.map_style_dark
                )
            )

            uiSettings.apply {
                isZoomControlsEnabled = false
                isMyLocationButtonEnabled = false
            }

            // The ClusterManager serves as the camera idle listener, so clustering runs again
            // after each camera move ends.
            setOnCameraIdleListener(clusterManager)
            setOnMapClickListener { onMapClickClear(it) }
        }

        // circleOptions starts invisible with radius 0. The circle only appears once moveToFriend
        // sets it visible.
        accuracyCircle = googleMap.addCircle(circleOptions)

        // Stored before loadingState turns true, because the collector in onViewCreated returns at
        // once while googleMap is null.
        this@MapFragment.googleMap = googleMap

        clusterManager.apply {
            setOnClusterItemClickListener { onItemClickSelect(it) }
            setOnClusterClickListener { onClusterClickClear(it) }
            setOnClusterItemInfoWindowClickListener { onItemInfoZoom(it) }
            setOnClusterInfoWindowClickListener {
                zoomToCluster(googleMap, it)
            }
        }

        mapViewModel.loadingState.value = true
    }

    private fun zoomToCluster(map: GoogleMap, cluster: Cluster<DrinkItem>) {
        // The cluster's zoom target is the current camera zoom plus 2. Example: zoom 12 gives a
        // target of 14 at the cluster position.
        val currentZoom = map.cameraPosition.zoom

        cluster
            .position
            .toLatLngPoint()
            .let {
                mapViewModel.emitZoomInfo(
                    ZoomInfo.Point(
                        currentZoom + 2,
                        300,
                        it
                    )
                )
            }
    }

    /**
     * An existing marker is animated to the new location and gets the new bitmap. Otherwise a
     * marker is created at that location with zIndex -1, which draws it under friend markers at
     * the default z-index.
     */
    private fun updateUserMarker(
        googleMap: GoogleMap,
        bitmap: Bitmap,
        location: Location
    ) {
        userMarker?.apply {
            MarkerAnimator.animateLatLng(
                position.toLatLngPoint(),
                location.toLatLng()
            ) { position = it.toGoogleLatLng() }.start()

            setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
        } ?: run {
            userMarker = googleMap.addMarker(
                MarkerOptions()
                    .position(location.toLatLng().toGoogleLatLng())
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .zIndex(-1f)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Collectors waiting on loadingState see false, so a new view waits for the next onMapReady
        // before it subscribes again.
        mapViewModel.loadingState.value = false
        // The old marker belonged to the map of the destroyed view. The next location update adds
        // a new one.
        userMarker = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the menu provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.menu_map, menu)
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    if (R.id.menu_satellite == menuItem.itemId) {
                        // Toggle between map type 4 (hybrid) and 1 (normal)
                        val mapType = when (settingsViewModel.mapType) {
                            4 -> 1
                            else -> 4
                        }

                        // The map may not be ready yet. The saved preference is then applied at
                        // onMapReady.
                        googleMap?.mapType = mapType
                        settingsViewModel.mapType = mapType

                        return true
                    }

                    return false
                }
            },
            viewLifecycleOwner
        )

        circleOptions = CircleOptions()
            .center(LatLng(0.0, 0.0))
            .radius(0.0)
            .fillColor(ContextCompat.getColor(requireContext(), R.color.AccuracyCircleInner))
            .strokeColor(ContextCompat.getColor(requireContext(), R.color.AccuracyCircleOuter))
            .strokeWidth(2.0f)
            .visible(false)

        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Only one time, once the view has a size
                    if (0 < view.measuredHeight && 0 < view.measuredWidth) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // onMapReady runs once the map is loaded. circleOptions has been set by
                        // this point.
                        getMapAsync(this@MapFragment)
                    }
                }
            }
        )

        // Nothing below runs until onMapReady sets loadingState to true and googleMap is non-null.
        // The collectors started here last until the view's lifecycle scope ends.
        mapViewModel.loadingState.onEach {
            val map = googleMap ?: return@onEach

            if (it) {
                mapViewModel.friendsWithLocation.onEach {
                    updateMarkers(it)
                }.launchIn(viewLifecycleScope)

                mapViewModel.currentLocation.filterNotNull().onEach { update ->
                    // Show open info windows again
                    clusterManager.markerCollection.markers.filter { marker -> marker.isInfoWindowShown }.forEach { marker -> marker.showInfoWindow() }
                    // This runs on every user location update, so each open info window is shown
                    // again.
                    clusterManager.clusterMarkerCollection.markers.filter { marker -> marker.isInfoWindowShown }.forEach { marker -> marker.showInfoWindow() }

                    // The user's own marker is created or moved only when the preferences have a
                    // JWT token and a name. Otherwise it is left where it was.
                    mapViewModel.getUserPreferences()
                        .takeIf { profile -> profile.hasJwtToken() && profile.nameSet }
                        ?.let { profile ->
                            updateUserMarker(
                                map,
                                glassBitmapFor(requireContext(), profile),
                                update
                            )
                        }
                }.launchIn(viewLifecycleScope)

                // Only pass zoom updates on once the view has a width. Lists that arrive while the
                // width is 0 are dropped, not held back for later.
                mapViewModel.zoomInfos
                    .filter { view.width > 0 }
                    .onEach { map.stopAnimation() }
                    .onEach { infos ->
                        map.playZoomSteps(viewLifecycleScope, infos.iterator())
                    }.launchIn(viewLifecycleScope)

                // A null selection hides the circle and closes open info windows. A friend moves
                // the circle and opens that friend's info window.
                mapViewModel.selectedFriend.onEach {
                    accuracyCircle?.let { circle ->
                        circle.takeIf { c -> c.tag != null }?.animatorSet?.cancel()
                    }

                    it?.apply {
                        moveToFriend(it)
                    } ?: run {
                        clearSelection()
                    }
                }.launchIn(viewLifecycleScope)

                // The target is applied only when the fragment is first created. The argument is
                // then removed, so a later loadingState emission cannot apply it again.
                if (null == savedInstanceState) {
                    arguments?.let { bundle ->
                        bundle.getInt("target_id", 0).let {
                            // An id of 0 or less is passed as null.
                            mapViewModel.focusOnContact(it.takeIf { id -> id > 0 })
                        }

                        bundle.remove("target_id")
                    }
                }
            }
        }.launchIn(viewLifecycleScope)
    }
}
