package app.nearby

import se.pelnoto.beer.app.venues.Venue

/**
 * A venue near the user: its distance in metres and the logo to show, a URL or a drawable id.
 */
data class NearbyVenue(val venue: Venue, val distance: Float, val logo: Any)
