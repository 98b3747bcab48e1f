/*
 * Holds one venue's stored details and turns its coordinates into an Android Location.
 */
package se.pelnoto.beer.app.venues

import android.location.Location
import androidx.annotation.Keep

@Keep
data class Venue(val id: Int, val name: String, val city: String, val country: String, val description: String, val modified: Long, val latitude: Double, val longitude: Double, val logo: String) {

    /**
     * Accuracy is set to zero and the time comes from the modified value, so the Location carries
     * no real fix data.
     */
    fun getLocation(): Location = Location("no_provider").apply {
        latitude = this@Venue.latitude
        longitude = this@Venue.longitude
        accuracy = 0f
        time = modified
    }
}
