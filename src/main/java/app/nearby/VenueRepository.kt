/*
 * Keeps the local venue table in step with the API and finds which stored venue a location fix
 * lies at. syncVenues asks only for venues changed after the newest stored timestamp, and network
 * errors go to Crashlytics instead of being thrown. findNearestVenue reads that same table and
 * builds an address line plus a logo for the match, while venues exposes the DAO's flow as is.
 */
package app.nearby

import android.content.Context
import android.location.Location
import app.converters.Logger
import app.geocode.AddressWithVenue
import app.network.BeerApiClient
import com.haroldadmin.cnradapter.NetworkResponse
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.Flow
import se.pelnoto.beer.app.venues.Venue

class VenueRepository(
        private val api: BeerApiClient,
        private val venueDao: VenueDao,
        private val crashlytics: FirebaseCrashlytics
) {

    private val venuesFlow = venueDao.getVenuesFlow()

    suspend fun syncVenues() {
        val latestVenue = venueDao.getVenues().maxByOrNull { it.modified }
        // With an empty table the timestamp is 0L, so every venue is requested.
        val modified = latestVenue?.modified ?: 0L
        val response = api.venueApi.getVenues(modified)
        Logger.log(this, "Venues response: $response")
        when (response) {
            is NetworkResponse.Success -> {
                // Disabled venues are deleted locally, so five returned venues with three enabled
                // give three upserts and two deletions.
                val (enabled, disabled) = response.body.partition { it.enabled }
                venueDao.upsertVenues(enabled.map(VenueMapper::toVenue))
                venueDao.deleteVenues(disabled.map(VenueMapper::toVenue))
            }
            is NetworkResponse.Error -> crashlytics.recordException(RuntimeException("Failed to fetch venues ${response.error} "))
        }
    }

    val venues: Flow<List<Venue>> get() = venuesFlow

    internal suspend fun findNearestVenue(context: Context, location: Location): AddressWithVenue? {
        // Only fixes accurate to 100 m are matched against a venue
        if(location.accuracy > 100f) {
            return null
        }
        val venues = venueDao.getVenues()
        val nearest = venues.minByOrNull { location.distanceTo(it.getLocation()) }
        // The nearest venue only counts when it lies within 20 m of the fix. Otherwise the
        // result is null.
        if (nearest != null && location.distanceTo(nearest.getLocation()) < 20f) {
            // The name goes on the first line and "city country" on the second.
            val address = "${nearest.name}\n${nearest.city} ${nearest.country}"
            val logo = VenueMapper.loadLogo(context, nearest.logo, crashlytics)
            return AddressWithVenue(address, nearest, logo)
        }
        return null
    }
}
