/*
 * Checks that AddressLookupWorker gives friends an address: the venue's address when they drink
 * near a known venue, otherwise the geocoder's. The PushFixture provides the users, the backend
 * stub, a device with its geocoder and venue store, and a way to run queued work. The test records
 * the drinks and stubs the venue and the geocoder first. It then syncs as Bo, which queues the
 * worker, runs it and reads the addresses stored for Bo's friends.
 */
package se.pelnoto.beer.app.address

import android.location.Address
import androidx.work.WorkInfo
import app.analytics.AnalyticsEvents.FriendMethod
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.app.friends.AppUser
import se.pelnoto.beer.backend.PushFixture
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.dto.DrinkReqDto
import se.pelnoto.beer.common.dto.LocationReqDto
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AddressLookupWorkerTest {
    /**
     * A new fixture for each test, closed after it.
     */
    private val f = PushFixture()

    @After
    fun tearDown() = f.close()

    /**
     * Posts a beer of 60 named IPA at the given longitude, latitude and accuracy, as the given
     * user.
     */
    private fun drinkAt(user: AppUser, longitude: Double, latitude: Double, accuracy: Double) = runBlocking {
        user.api.userApi.updateDrink(DrinkReqDto(Glass.DrinkType.Beer.serverConstant, 60, LocationReqDto(longitude, latitude, accuracy), "IPA"))
    }

    @Test
    fun drinkingFriendsGetTheVenueOrTheGeocodersAddress() {
        runBlocking {
            // Cy asks Bo and Bo asks back, which makes them friends.
            f.cy.friends.addFriend(f.bo.email, "Cy", FriendMethod.USERNAME)
            f.bo.friends.addFriend(f.cy.email, "Cy", FriendMethod.REQUEST_ACCEPTED)
        }
        f.stub.addVenue("Pelle's Pub", "Stockholm", "Sweden", 18.06, 59.33)
        // Ann's fix is some 6 m from the pub, Cy's is a street the device's geocoder knows.
        drinkAt(f.ann, 18.06, 59.33005, 10.0)
        // Far from the pub, so only the geocoder can name this place.
        drinkAt(f.cy, 11.97, 57.70, 10.0)
        // The shadow geocoder returns this address for every lookup.
        shadowOf(f.device.geocoder).setFromLocation(listOf(Address(Locale.US).apply {
            thoroughfare = "Kungsportsavenyen"
            subThoroughfare = "1"
            locality = "Gothenburg"
            countryName = "Sweden"
        }))
        f.current = f.bo
        runBlocking {
            // Venues are synced before the friends sync so the pub is already known when the
            // lookup runs.
            f.device.venues.syncVenues()
            // The friends sync starts the lookup.
            f.bo.friends.pruneFriends(onlyDrinking = false)
        }

        // Every work run by the fixture must have succeeded.
        assertEquals(setOf(WorkInfo.State.SUCCEEDED), f.runWork(AddressLookupWorker::class.java).toSet())
        // A venue is shown as its name, then city and country on a second line.
        assertEquals("Pelle's Pub\nStockholm Sweden", runBlocking { f.bo.friends.getFriendById(f.ann.id) }!!.address)
        // A geocoded address is street and number, then locality and country on a second line.
        assertEquals("Kungsportsavenyen 1\nGothenburg Sweden", runBlocking { f.bo.friends.getFriendById(f.cy.id) }!!.address)
    }
}
