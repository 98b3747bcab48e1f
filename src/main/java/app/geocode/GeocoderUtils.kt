/*
 * Holds the shared timestamp of the last Geocoder call and picks the first non-null locality among
 * results.
 */
package app.geocode

import android.location.Address

internal var lastCallTime = 0L

internal fun firstLocality(addresses: List<Address>): String? {
	return addresses.findFirstLocality()
}

private fun List<Address>.findFirstLocality(): String? {
	return firstNotNullOfOrNull(Address::getLocality)
}
