package se.pelnoto.beer.app.venues

import app.nearby.VenueDao
import database.DatabaseBase

abstract class VenuesDatabase: DatabaseBase() {

    /**
     * Abstract, so the concrete database subclass supplies the VenueDao instance.
     */
    abstract fun venueDao(): VenueDao
}
