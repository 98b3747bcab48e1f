/*
 * Keeps up to 2000 resolved address strings keyed by location, dropping the least recently used
 * entry once full.
 */
package app.geocode

import androidx.collection.LruCache
import app.map.LatLngWrapper

internal class AddressCache(
	private val cache: LruCache<LatLngWrapper, String> = LruCache<LatLngWrapper, String>(2000)
) {
	fun getAddress(latLngWrapper: LatLngWrapper): String? {
		// Returns null when the location has no cached address.
		return cache.get(latLngWrapper)
	}

	fun putAddress(latLngWrapper: LatLngWrapper, address: String) {
		cache.put(latLngWrapper, address)
	}

	fun getSize(): Int {
		return cache.size()
	}
}
