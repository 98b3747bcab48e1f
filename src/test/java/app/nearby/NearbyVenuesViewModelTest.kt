/*
 * Runs NearbyVenuesViewModel against a VenueRepository on an in-memory Room database and
 * SessionFixture's backend, with locations fed in through the session. The test adds venues to the
 * backend and sets positions along longitude 18.06. It then waits on the main looper for the venue
 * list and VenueState to reach the expected values.
 */
package app.nearby

import android.app.Application
import android.location.Location
import android.os.Looper
import androidx.room.Room
import app.analytics.AnalyticsEvents
import app.username.SessionFixture
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.app.venues.VenuesDatabase

@RunWith(RobolectricTestRunner::class)
class NearbyVenuesViewModelTest {

    private val fixture = SessionFixture()
    private lateinit var db: VenuesDatabase
    private lateinit var viewModel: NearbyVenuesViewModel

    @Before
    fun setUp() {
        fixture.start()
        db = Room.inMemoryDatabaseBuilder(fixture.context, VenuesDatabase::class.java).build()
        val repository = VenueRepository(fixture.api, db.venueDao(), FirebaseCrashlytics.getInstance())
        viewModel = NearbyVenuesViewModel(
            fixture.context as Application, repository, fixture.session,
            AnalyticsEvents(FirebaseAnalytics.getInstance(fixture.context))
        )
    }

    @After
    fun tearDown() {
        db.close()
        fixture.stop()
    }

    /**
     * Every fix shares longitude 18.06 and 10 m accuracy, so distances depend on latitude alone:
     * 0.0001° is about 11 m.
     */
    private fun at(latitude: Double) = Location("gps").apply {
        this.latitude = latitude
        longitude = 18.06
        accuracy = 10f
    }

    /**
     * Allows ten seconds of wall time, idling the main looper every 20 ms. On timeout the failure
     * message carries the last VenueState.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.state.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun venuesNearTheUserAreShownAndOneIsChosen() {
        // Worked, from 59.33: the first venue is 0.0018° ≈ 200 m away, the second about 11 m, and
        // the third 0.02° ≈ 2.2 km, which is outside 500 m.
        fixture.backend.addVenue("Corner Bar", "Stockholm", "SE", 18.06, 59.3318)
        fixture.backend.addVenue("Near Pub", "Stockholm", "SE", 18.06, 59.3301)
        fixture.backend.addVenue("Far Inn", "Stockholm", "SE", 18.06, 59.35)

        viewModel.refreshVenues()
        fixture.session.setLocation(at(59.33))

        // Within 500 m, nearest first; the one 11 m away is picked on its own.
        awaitUntil { viewModel.venues.value.size == 2 }
        assertEquals(listOf("Near Pub", "Corner Bar"), viewModel.venues.value.map { it.venue.name })
        val near = viewModel.state.value
        assertTrue(near is VenueState.NearState && near.venue.venue.name == "Near Pub")

        viewModel.selectVenue(viewModel.venues.value[1])
        val chosen = viewModel.state.value
        assertTrue(chosen is VenueState.SelectedState && chosen.venue.venue.name == "Corner Bar")

        // A few metres on, the choice stays; more than 50 m from where it was made, it is dropped.
        fixture.session.setLocation(at(59.3302))
        // A single idle delivers this location, and the state is asserted straight after it
        // without waiting.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewModel.state.value is VenueState.SelectedState)
        fixture.session.setLocation(at(59.3307))
        awaitUntil { viewModel.state.value is VenueState.FarState }
    }
}
