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
import com.google.android.gms.maps.model.LatLng
import extensions.toCoordinate
import extensions.viewScope
import java.util.ArrayList
import kotlin.LazyThreadSafetyMode
import app.map.FriendWithLocation
import mapstate.MapAnimations
import mapstate.MapViewModel
import app.map.ZoomInfo
import s7.d_2
import s7.g_2
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.Friend
import settings.SettingsViewModel
import settings.hasLocationPermission

class MapFragment : q7.i_2(), MapAnimations, q7.e_2 {
    // Shared with the activity, resolved through Koin
    private val mapViewModel: MapViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ti.a_2.b(
            MapViewModel::class,
            this.requireActivity().viewModelStore,
            null,
            this.defaultViewModelCreationExtras,
            null,
            oi.a_2.a(this),
            null
        )
    }
    private val settingsViewModel: SettingsViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        oi.a_2.a(this).e(SettingsViewModel::class, null, null)
    }

    private lateinit var clusterManager: bb.c_2<DrinkItem>
    private var googleMap: q7.c_2? = null

    private lateinit var renderer: ClusterRenderer<DrinkItem>

    private lateinit var circleOptions: s7.e_2
    private var accuracyCircle: d_2? = null

    private var animatorSet: AnimatorSet? = null
    private var userMarker: g_2? = null

    companion object {
        fun newInstance(targetId: Int?): MapFragment = MapFragment().apply {
            arguments = Bundle().apply {
                targetId?.let {
                    // A null targetId puts no key at all, and it is then read back as 0.
                    putInt("target_id", it)
                }
            }
        }
    }

    private fun onMapClickClear(latLng: LatLng) {
        mapViewModel.select(null)
    }

    private fun onItemClickSelect(item: DrinkItem): Boolean {
        mapViewModel.select(item.friendWithLocation)
        // Returning false leaves the click unconsumed.
        return false
    }

    private fun onClusterClickClear(cluster: bb.a_2<DrinkItem>): Boolean {
        mapViewModel.select(null)
        return false
    }

    private fun onItemInfoZoom(item: DrinkItem) {
        mapViewModel.zoom(
            ZoomInfo.Target(15f, 300, item.friendWithLocation.location)
        )
    }

    private fun getClusterItems(): Collection<DrinkItem> = clusterManager.g().b()

    private fun deselectMarkers() {
        // At most one marker per collection is changed: the first one whose e() is true.
        clusterManager.i().k().find { it.e() }?.d()
        clusterManager.j().k().find { it.e() }?.d()
    }

    private fun clearSelection() {
        accuracyCircle?.f(false)
        deselectMarkers()
    }

    private fun updateMarkers(drinkingFriends: List<FriendWithLocation>?) {
        val friends = drinkingFriends

        // A null list goes to d() and stops here. An empty list is different: it falls through and
        // every item is filtered out as no longer drinking.
        if (null == friends) {
            clusterManager.d()
            return
        }

        // Remove friends that are no longer drinking
        clusterManager.l(
            getClusterItems().filter { item ->
                friends.none { it.friend.id == item.friendWithLocation.friend.id }
            }
        )

        // Add newly added friends
        friends.filter { friend ->
            getClusterItems().none {
                it.friendWithLocation.friend.id == friend.friend.id
            }
        }.forEach { clusterManager.b(DrinkItem(it)) }

        val (toRemove, toAdd, animatedMarkerIds) = Triple(
            ArrayList<DrinkItem>(),
            ArrayList<DrinkItem>(),
            ArrayList<DrinkItem>()
        )
        // This is read after the adds above, so friends added in this call are matched and queued
        // for replacement too.
        val animators = getClusterItems()
            .mapNotNull { item ->
                friends.find { it.friend.id == item.friendWithLocation.friend.id }
                    ?.let { Triple(item, it, it.location) }
            }
            .mapNotNull { (item, friend, location) ->
                val itemCopy = DrinkItem(friend)

                getMarkerForItem(item)?.let { marker ->
                    MapAnimations.animateCoordinate(
                        item.position.toTileCoordinate(),
                        location
                    ) { updated -> marker.h(updated.latLng) }.also {
                        // Keep the accuracy circle in step with a marker whose info window is open
                        if (marker.e()) {
                            animatedMarkerIds.add(itemCopy)
                            animateAccuracyCircle(accuracyCircle, marker, friend.friend, location.latLng)
                        }
                    }
                }.also {
                    // This runs whether or not a marker was found. Every matched item is queued
                    // for replacement even when it gets no animator.
                    toRemove.add(item)
                    toAdd.add(itemCopy)
                }
            }

        animatorSet?.cancel()

        animatorSet = AnimatorSet().apply {
            // This set-level duration applies to every child animator and overrides their own
            // durations.
            duration = 1000
            playTogether(animators)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                // The item swap is delayed until the markers have finished moving. Replacing the
                // items earlier would drop the marker being animated.
                override fun onAnimationEnd(animator: Animator) {
                    clusterManager.apply {
                        l(toRemove)
                        c(toAdd)
                        f()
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

    private fun animateAccuracyCircle(
        circle: d_2?,
        marker: g_2,
        friend: Friend,
        location: LatLng
    ) {

        circle?.let {
            MapAnimations.animateCoordinate(
                marker.a().toTileCoordinate(),
                location.toTileCoordinate()
            ) { coordinate -> it.c(coordinate.latLng) }.let { coordinateAnimator ->
                MapAnimations.animateValue(
                    it.a(),
                    friend.accuracy ?: 10.0
                ) { radius -> it.d(radius) }.let { sizeAnimator ->
                    AnimatorSet().apply {
                        playTogether(coordinateAnimator, sizeAnimator)

                        // l() is called only when the marker and the new location are more than 50
                        // apart, and only after both circle animations end.
                        if (marker.a().distanceTo(location) > 50f) {
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animator: Animator) {
                                }

                                override fun onAnimationEnd(animator: Animator) {
                                    marker.l()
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
                it.e(set)
            }
        }
    }

    private fun findItemForFriend(friend: Friend): DrinkItem? {
        return getClusterItems().firstOrNull { it.friendWithLocation.friend.id == friend.id }
    }

    private fun getMarkerForItem(drinkItem: DrinkItem?): g_2? {
        return renderer.O(drinkItem)
    }

    private fun moveToFriend(friendWithLocation: FriendWithLocation) {
        // This is launched on the fragment's lifecycleScope, not the view scope used by the
        // collectors.
        hh.h_2.d(lifecycleScope) {
            getMarkerForItem(findItemForFriend(friendWithLocation.friend))?.let {
                if (!it.e()) {
                    it.l()
                }
            }
        }

        val location = friendWithLocation.location
        // A null or negative accuracy falls back to 100.0. For example, -1.0 becomes 100.0 and
        // 25.0 stays 25.0.
        val accuracy = friendWithLocation.friend.accuracy?.takeUnless { it < 0.0 } ?: 100.0

        accuracyCircle?.apply {
            c(location.latLng)
            d(accuracy)
            f(true)
        }
    }

    @SuppressLint("MissingPermission")
    override fun q(googleMap: q7.c_2) {
        clusterManager = bb.c_2<DrinkItem>(requireContext(), googleMap).apply {
            renderer = ClusterRenderer<DrinkItem>(
                requireContext(), googleMap, this, layoutInflater
            ).apply {
                c0(3)
            }
            q(renderer)

            g().c(50)

            // Info windows for single items
            j().l(
                FriendBalloonAdapter(
                    layoutInflater,
                    mapViewModel,
                    renderer
                )
            )

            // Info windows for clusters
            i().l(
                ClusterBalloonAdapter(
                    layoutInflater,
                    mapViewModel,
                    renderer
                )
            )
        }

        googleMap.apply {
            k(hasLocationPermission(requireContext()))
            j(settingsViewModel.mapType)
            i(
                s7.f_2.r(
                    requireContext(),
                    R.raw.map_style_dark
                )
            )

            g().apply {
                c(false)
                b(false)
            }

            l(clusterManager)
            o { onMapClickClear(it) }
        }

        accuracyCircle = googleMap.a(circleOptions)

        this@MapFragment.googleMap = googleMap

        clusterManager.apply {
            o { onItemClickSelect(it) }
            m { onClusterClickClear(it) }
            p { onItemInfoZoom(it) }
            n {
                zoomToCluster(googleMap, it)
            }
        }

        mapViewModel.mapReady.value = true
    }

    private fun zoomToCluster(map: q7.c_2, cluster: bb.a_2<DrinkItem>) {
        // The zoom goes two steps past the current one. For example, 12 becomes 14, animated over
        // 300.
        val currentZoom = map.e().b

        cluster
            .position
            .toTileCoordinate()
            .let {
                mapViewModel.zoom(
                    ZoomInfo.Target(
                        currentZoom + 2,
                        300,
                        it
                    )
                )
            }
    }

    private fun updateUserMarker(
        googleMap: q7.c_2,
        bitmap: Bitmap,
        location: Location
    ) {
        // A marker exists only after a location update arrives while the profile is signed in and
        // sharing. The first update creates it, and later updates animate it from its current
        // position.
        userMarker?.apply {
            MapAnimations.animateCoordinate(
                a().toTileCoordinate(),
                location.toCoordinate()
            ) { h(it.latLng) }.start()

            // The bitmap is rebuilt and set again on every location update, so profile changes
            // show up.
            g(s7.b_2.a(bitmap))
        } ?: run {
            userMarker = googleMap.b(
                s7.h_2()
                    .L(location.toCoordinate().latLng)
                    .G(s7.b_2.a(bitmap))
                    .P(-1f)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Collectors waiting on mapReady see false, so a new view waits for the next q() before it
        // subscribes again.
        mapViewModel.mapReady.value = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.menu_map, menu)
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    if (R.id.menu_satellite == menuItem.itemId) {
                        // Toggle between map type 4 (hybrid) and 1 (normal)
                        val mapType = when (settingsViewModel.mapType) {
                            // Any stored value other than 4, for example 2, switches to 4.
                            4 -> 1
                            else -> 4
                        }

                        googleMap?.j(mapType)
                        settingsViewModel.mapType = mapType

                        return true
                    }

                    return false
                }
            },
            viewLifecycleOwner
        )

        circleOptions = s7.e_2()
            .r(LatLng(0.0, 0.0))
            .H(0.0)
            .v(ContextCompat.getColor(requireContext(), R.color.AccuracyCircleInner))
            .I(ContextCompat.getColor(requireContext(), R.color.AccuracyCircleOuter))
            .J(2.0f)
            .L(false)

        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Only one time, once the view has a size
                    if (0 < view.measuredHeight && 0 < view.measuredWidth) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        A(this@MapFragment)
                    }
                }
            }
        )

        kh.e_2.w(
            kh.e_2.y(mapViewModel.mapReady) {
                // While the map is unset, the whole branch is skipped, including applying the
                // target id.
                val map = googleMap ?: return@y

                if (it) {
                    kh.e_2.w(
                        kh.e_2.y(mapViewModel.drinkingFriends) {
                            updateMarkers(it)
                        },
                        viewScope(this@MapFragment)
                    )

                    kh.e_2.w(
                        kh.e_2.y(
                            kh.e_2.n(mapViewModel.userLocation)
                        ) { update ->
                            // Show open info windows again
                            clusterManager.j().k().filter { marker -> marker.e() }.forEach { marker -> marker.l() }
                            // This runs on every user location update, so l() is called again on
                            // each marker whose e() is true.
                            clusterManager.i().k().filter { marker -> marker.e() }.forEach { marker -> marker.l() }

                            mapViewModel.profile
                                .takeIf { profile -> profile.isSignedIn && profile.isSharingLocation }
                                ?.let { profile ->
                                    updateUserMarker(
                                        map,
                                        createProfileBitmap(requireContext(), profile),
                                        update
                                    )
                                }
                        },
                        viewScope(this@MapFragment)
                    )

                    val zoomInfos = mapViewModel.zoomInfos
                    // Only pass zoom updates on once the view has a width
                    val laidOutZoomInfos = object : kh.c_2<List<ZoomInfo>> {
                        override suspend fun a(collector: kh.d_2<List<ZoomInfo>>) {
                            zoomInfos.a(object : kh.d_2<List<ZoomInfo>> {
                                override suspend fun b(value: List<ZoomInfo>) {
                                    // Lists that arrive while the width is 0 are dropped, not held
                                    // back for later.
                                    if (view.width > 0) {
                                        collector.b(value)
                                    }
                                }
                            })
                        }
                    }

                    kh.e_2.w(
                        kh.e_2.y(
                            kh.e_2.y(laidOutZoomInfos) {
                                map.r()
                            }
                        ) { infos ->
                            animateZoomInfos(map, viewScope(this@MapFragment), infos.iterator())
                        },
                        viewScope(this@MapFragment)
                    )

                    kh.e_2.w(
                        kh.e_2.y(mapViewModel.selectedFriend) {
                            accuracyCircle?.let { circle ->
                                runningAnimator(circle)?.cancel()
                            }

                            it?.apply {
                                moveToFriend(it)
                            } ?: run {
                                clearSelection()
                            }
                        },
                        viewScope(this@MapFragment)
                    )

                    // The target is applied only when the fragment is first created. The argument
                    // is then removed, so a later mapReady emission cannot apply it again.
                    if (null == savedInstanceState) {
                        arguments?.let { bundle ->
                            bundle.getInt("target_id", 0).let {
                                // A missing argument reads as 0. Zero and negative ids become
                                // null.
                                mapViewModel.setTarget(it.takeIf { id -> id > 0 })
                            }

                            bundle.remove("target_id")
                        }
                    }
                }
            },
            viewScope(this)
        )
    }
}
