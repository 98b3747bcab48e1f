/*
 * Checks how NearbyFriendsViewModel chooses camera moves for the friends map. setUp builds the
 * view model from MapFixture's session and friends, and records every list that zoomInfos emits
 * into zooms. Each test seeds friends, subscribes to friendsWithLocation as a map would, and pumps
 * the looper until the recorded moves can be compared.
 */
package app.map

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NearbyFriendsViewModelTest {
    private val fixture = MapFixture()
    /**
     * MainScope dispatches on the main looper, so both collectors advance only while runUntil
     * idles it. Cancelling the scope in tearDown stops them before the databases close.
     */
    private val scope = MainScope()
    private val zooms = mutableListOf<List<ZoomInfo>>()
    private lateinit var viewModel: NearbyFriendsViewModel

    @Before
    fun setUp() {
        fixture.start()
        viewModel = NearbyFriendsViewModel(fixture.context, fixture.session, fixture.friends)
        // The collector starts before any data arrives, so zooms holds every emission in order,
        // and each emission may hold several moves.
        scope.launch { viewModel.zoomInfos.collect { zooms += it } }
    }

    @After
    fun tearDown() {
        scope.cancel()
        fixture.stop()
    }

    /** Subscribes as a map does; friends with a location then arrive from the database. */
    private fun showMap() {
        scope.launch { viewModel.friendsWithLocation.collect {} }
    }

    @Test
    fun targetFriendGetsTheCloseZoom() {
        val bo = fixture.drinking(2, "Bo", 59.33, 18.07)
        fixture.store(fixture.drinking(1, "Ann", 57.70, 11.97), bo)
        // Focus is requested before the map subscribes. The first friend list therefore yields one
        // point zoom on friend 2, at level 15 with duration 300, instead of bounds over both
        // friends.
        viewModel.focusOnContact(2)

        showMap()
        fixture.runUntil { zooms.isNotEmpty() }

        assertEquals(listOf(listOf(ZoomInfo.Point(15f, 300, LatLngWrapper(59.33, 18.07)))), zooms)
    }

    @Test
    fun withoutTargetTheFriendsBoundsComeFirstThenMyPlace() {
        fixture.myLocation(55.60, 13.00)
        fixture.store(fixture.drinking(1, "Ann", 57.70, 11.97), fixture.drinking(2, "Bo", 59.33, 18.07))

        showMap()
        fixture.runUntil { zooms.isNotEmpty() }

        // A single emission with two moves: first the friends' bounds with duration 1000, then a
        // point on the user's own place at level 12 with duration 2000.
        val (friends, me) = zooms.single()
        // Friends farther apart than the 500 m margin are framed by their own corners.
        assertEquals(LatLng(57.70, 11.97), (friends as ZoomInfo.Bounds).bounds.southwest)
        assertEquals(LatLng(59.33, 18.07), friends.bounds.northeast)
        assertEquals(1000, friends.duration)
        assertEquals(ZoomInfo.Point(12f, 2000, LatLngWrapper(55.60, 13.00)), me)
    }

    @Test
    fun oneFriendIsFramedWithHalfAKilometreAround() {
        fixture.store(fixture.drinking(1, "Ann", 59.33, 18.07))

        showMap()
        fixture.runUntil { zooms.isNotEmpty() }

        val bounds = (zooms.single().single() as ZoomInfo.Bounds).bounds
        // 500 m along the diagonal: about 354 m north and 354 m east of her, and as far south-west.
        assertEquals(59.33 + Math.toDegrees(353.55 / 6366198.0), bounds.northeast.latitude, 1e-5)
        assertEquals(59.33 - Math.toDegrees(353.55 / 6366198.0), bounds.southwest.latitude, 1e-5)
        assertEquals(
            18.07 + Math.toDegrees(353.55 / (Math.cos(Math.toRadians(59.33)) * 6366198.0)),
            bounds.northeast.longitude, 1e-5
        )
    }

    @Test
    fun onlyTheFirstFriendListMovesTheCameraByItself() {
        fixture.store(fixture.drinking(1, "Ann", 59.33, 18.07))
        showMap()
        fixture.runUntil { zooms.isNotEmpty() }

        fixture.store(fixture.drinking(2, "Bo", 57.70, 11.97))
        fixture.runUntil { viewModel.friendsWithLocation.value.size == 2 }
        // The second friend reaches friendsWithLocation, but the zoom count stays at one.
        assertEquals(1, zooms.size)

        // The zoom-to-all button frames the new list.
        viewModel.zoomToFriends()
        fixture.runUntil { zooms.size == 2 }
        // The new framing's south-west corner is the second friend's position.
        assertEquals(LatLng(57.70, 11.97), (zooms[1].single() as ZoomInfo.Bounds).bounds.southwest)
    }
}
