/*
 * Stores three history events, shows the HistoryMapFragment that AlternateFragmentProvider creates
 * for 2, and waits on MapFixture until its HuaweiMap has markers. The checks then cover the cider
 * event's marker icon and the camera position.
 */
package map

import androidx.fragment.app.FragmentActivity
import app.contact.AlternateFragmentProvider
import app.map.MapFixture
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.LatLng
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.history.History
import se.pelnoto.beer.common.button.glasses.Glass

@RunWith(RobolectricTestRunner::class)
class HistoryMapFragmentTest {
    private val fixture = MapFixture()

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

    @Test
    fun eachLocatedEventGetsItsGlassAndTheTappedOneTheCamera() {
        // The third event has no coordinates, so only two markers are expected.
        fixture.storeHistory(
            History(1, DateTime.now().minusHours(1), Glass.DrinkType.Beer, longitude = 18.07, latitude = 59.33, accuracy = 10.0),
            History(2, DateTime.now().minusHours(2), Glass.DrinkType.Cider, longitude = 11.97, latitude = 57.70, accuracy = 10.0),
            History(3, DateTime.now().minusHours(3), Glass.DrinkType.Beer)
        )
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The cast fails the test if the provider returns another fragment type for this number.
        val fragment = AlternateFragmentProvider().createFragmentForId(2) as HistoryMapFragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        lateinit var map: HuaweiMap
        // map is set only when the callback runs; the condition in runUntil reads it.
        fragment.getMapAsync { map = it }

        fixture.runUntil { map.markers.size == 2 }

        // LatLng takes latitude first, while History takes longitude and latitude as named
        // arguments; 57.70 and 11.97 are the cider event's coordinates.
        val cider = map.markers.single { it.position == LatLng(57.70, 11.97) }
        // The marker's icon is the resource Glass gives for Cider with false passed to getIconRes.
        assertEquals(Glass.fromType(Glass.DrinkType.Cider).getIconRes(false), cider.icon.resourceId)
        // The camera targets the position of event 2, the same number passed to
        // createFragmentForId, at zoom 15.
        assertEquals(LatLng(57.70, 11.97), map.cameraPosition.target)
        assertEquals(15f, map.cameraPosition.zoom)
    }
}
