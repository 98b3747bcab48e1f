/*
 * Turns a location into display text: a nearby venue from the repository wins, then a cached
 * address, then a Geocoder lookup on the IO dispatcher. Geocoder calls are spaced using the shared
 * lastCallTime. Built addresses are cached under the location's LatLng, while venue results are
 * returned uncached.
 */
package app.geocode

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log
import app.converters.Logger
import app.nearby.VenueRepository
import app.util.toLatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class AddressResolver(
	private val context: Context,
	private val addressCache: AddressCache,
	private val geoCoder: Geocoder,
	private val venuesRepository: VenueRepository,
) {

	suspend fun resolveAddress(
		location: Location
	): AddressWithVenue? {
		// A found venue ends the lookup before the cache or Geocoder is consulted.
		val venue = venuesRepository.findNearestVenue(context, location)

		if (venue != null) {
			return venue
		}


		val fromCache = addressCache.getAddress(location.toLatLng())
		if (fromCache != null) {
			Logger.t("Address found in cache")

			return AddressWithVenue(fromCache)
		}

		var addresses: List<Address>? = null

		withContext(Dispatchers.IO) {
			// Keep at least 100 ms between geocoder calls
			val diff = System.currentTimeMillis() - lastCallTime
			if (diff < 100L) {
				val delay = 100 - diff
				delay(delay)
			}

			try {
				addresses = geoCoder.getFromLocation(location.latitude, location.longitude, 6)
				lastCallTime = System.currentTimeMillis()
			} catch (_: Exception) {

			}
		}

		// A thrown Geocoder error leaves addresses null, so the method returns null.
		val addresses2 = addresses ?: return null

		val sb = StringBuilder()
		if (addresses2.isNotEmpty()) {
			// Locality is the first non-null one across all results, while street, number and
			// country come from the first result, giving for example "Main 5\nTown Land".
			val locality = firstLocality(addresses2)
			val address = addresses2[0]
			val street = address.thoroughfare
			val sn = address.subThoroughfare
			val country = address.countryName

			if (street != null) {
				sb.append(street)

				if (sn != null) {
					sb.append(" ")
					sb.append(sn)
				}

				sb.append("\n")
			}
			if (locality != null) {
				sb.append(locality)
				sb.append(" ")
			}

			if (country != null) {
				sb.append(country)
			}

			// Without street and locality, the builder is cleared, discarding any country, and the
			// first address line is split at commas into one trimmed part per line.
			if (street == null && locality == null) {
				try {
					val addressParts = address.getAddressLine(0)!!
						.split(",")
						.toTypedArray()
					sb.setLength(0)
					for (addressPart in addressParts) {
						sb.append(addressPart.trim { it <= ' ' })
						sb.append("\n")
					}
					// Removes the newline added after the last part.
					sb.deleteCharAt(sb.length - 1)
				} catch (e: Exception) {
					Log.e("BeerTime", "Failed to create fallback address", e)
				}
			}
		}

		// An empty result list builds nothing, so the method returns null without caching.
		val address2 = sb.toString().takeIf(String::isNotEmpty)

		if (address2 != null) {
			addressCache.putAddress(location.toLatLng(), address2)
			return AddressWithVenue(address2)
		}

		return null
	}
}
