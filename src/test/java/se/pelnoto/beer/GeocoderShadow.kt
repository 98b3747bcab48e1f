package se.pelnoto.beer

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import kotlin.math.abs

/**
 * The device's geocoding service, which every Geocoder of the app asks: it is present and names
 * the [places] it knows, those within about 100 m of the asked position (Robolectric's knows an
 * address only when each Geocoder instance is told one, which the app's are not).
 */
@Implements(Geocoder::class)
class GeocoderShadow {

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        places.filter { abs(it.latitude - latitude) < 0.001 && abs(it.longitude - longitude) < 0.002 }.take(maxResults)

    companion object {
        /** The addresses the service knows, with their positions. */
        val places = mutableListOf<Address>()

        @JvmStatic
        @Implementation
        fun isPresent(): Boolean = true
    }
}
