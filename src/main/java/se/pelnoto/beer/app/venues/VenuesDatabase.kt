/*
 * Room database base that hands out the VenueDao for venue storage.
 */
package se.pelnoto.beer.app.venues

import app.nearby.VenueDao
import androidx.room.RoomDatabase

abstract class VenuesDatabase: RoomDatabase() {

    abstract fun venueDao(): VenueDao
}
