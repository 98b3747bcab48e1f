/*
 * Result of address resolution: display text plus an optional venue and logo.
 */
package app.geocode

import android.graphics.Bitmap
import se.pelnoto.beer.app.venues.Venue

internal data class AddressWithVenue(
	val displayAddress: String,
	val venue: Venue? = null,
	val logo: Bitmap? = null
)
