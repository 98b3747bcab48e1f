package app.nearby

import se.pelnoto.beer.R

/**
 * What the venue pin shows: the icon (a logo URL or a drawable id) and its scale in the pin.
 */
sealed class VenueState(val icon: Any, val size: Float) {

    /** No venue within reach; the pin is hidden. */
    class EmptyState : VenueState(R.drawable.ic_my_location_white_24dp, 0.5f)

    /** Venues nearby, none close enough to be picked on its own. */
    class FarState : VenueState(R.drawable.ic_my_location_white_24dp, 0.5f)

    /** The user asked for the current location instead of a venue. */
    class LoadingState : VenueState(R.drawable.ic_my_location_white_24dp, 0.5f)

    /** The nearest venue, picked by proximity. */
    class NearState(val venue: NearbyVenue) : VenueState(venue.logo, 1f)

    /** A venue the user picked. */
    class SelectedState(val venue: NearbyVenue) : VenueState(venue.logo, 1f)
}
