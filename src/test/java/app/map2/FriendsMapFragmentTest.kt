/*
 * Drives the HMS FriendsMapFragment in a Robolectric activity using MapFixture's data. showMap
 * attaches the fragment, waits for NearbyFriendsViewModel to report loading done, and returns the
 * HuaweiMap. The tests then read markers, circles and the info window from that map to check what
 * each friend gets and how taps change the selection.
 */
package app.map2

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.map.MapFixture
import app.map.NearbyFriendsViewModel
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.common.button.glasses.Glass

@RunWith(RobolectricTestRunner::class)
class FriendsMapFragmentTest {
    private val fixture = MapFixture()
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

    /** The HMS friends map as the alternate provider creates it, in a resumed activity; its map once ready. */
    private fun showMap(): HuaweiMap {
        // setup() takes the activity through create, start and resume, so the fragment added next
        // can reach the resumed state.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FriendsMapFragment.newInstance(null)
        // commitNow runs the transaction synchronously, so the fragment is attached before the
        // view model lookup below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // This is an activity-scoped lookup, so it returns the instance held in the activity's
        // ViewModelStore.
        val viewModel = activity.getViewModel<NearbyFriendsViewModel>()
        fixture.runUntil { viewModel.loadingState.value }
        lateinit var map: HuaweiMap
        fragment.getMapAsync { map = it }
        return map
    }

    @Test
    fun eachDrinkingFriendGetsAGlassMarker() {
        fixture.store(
            fixture.drinking(1, "Ann", 59.33, 18.07),
            fixture.drinking(2, "Bo", 57.70, 11.97),
            Friend(3, "cy@example.com", name = "Cy")
        )

        val map = showMap()
        // Friend 3 has no drink times or location, so only the two drinking friends get markers.
        fixture.runUntil { map.markers.size == 2 }

        assertEquals(setOf(LatLng(59.33, 18.07), LatLng(57.70, 11.97)), map.markers.map { it.position }.toSet())
        // The expected icon is the Beer glass frame for the drink window that drinking() builds:
        // started ten minutes ago, ending in an hour.
        val glass = Glass.fromType(Glass.DrinkType.Beer).pickFrameId(
            fixture.drinking(1, "Ann", 0.0, 0.0).drinkTimeStart, fixture.drinking(1, "Ann", 0.0, 0.0).drinkTimeEnd, false
        )
        assertTrue(map.markers.all { it.icon.resourceId == glass })
    }

    @Test
    fun tappingAFriendSelectsHerAndShowsHerBalloonAndAccuracy() {
        fixture.store(fixture.drinking(1, "Ann", 59.33, 18.07), fixture.drinking(2, "Bo", 57.70, 11.97))
        val map = showMap()
        fixture.runUntil { map.markers.size == 2 }
        val ann = map.markers.first { it.position == LatLng(59.33, 18.07) }

        map.performMarkerClick(ann)
        // The accuracy circle turning visible shows that the selection has reached the map.
        fixture.runUntil { map.circles.single().isVisible }

        assertEquals(1, activity.getViewModel<NearbyFriendsViewModel>().selectedFriend.value?.friend?.id)
        assertEquals("Ann", map.infoWindowView.findViewById<TextView>(R.id.balloon_item_friend_name).text.toString())
        assertEquals(LatLng(59.33, 18.07), map.circles.single().center)
        // A radius of 20 is the accuracy that drinking() gives every friend.
        assertEquals(20.0, map.circles.single().radius, 0.0)

        // A tap beside the markers clears the selection.
        map.performMapClick(LatLng(0.0, 0.0))
        fixture.runUntil { !map.circles.single().isVisible }
        assertEquals(null, activity.getViewModel<NearbyFriendsViewModel>().selectedFriend.value)
    }
}
