/*
 * Holds a venue's id and name; toString labels it LogVenue.
 */
package app.analytics

data class Venue2(val venueId: Int, val venueName: String) {
    override fun toString(): String {
        return "LogVenue(id=$venueId, name=$venueName)"
    }
}
