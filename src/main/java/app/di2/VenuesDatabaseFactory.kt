package app.di2

import androidx.room.Room
import org.koin.core.definition.Definition
import se.pelnoto.beer.app.venues.VenuesDatabase

// Room database stored in "bwm_venues.db"
val venuesDatabaseFactory: Definition<VenuesDatabase> = { params ->
    Room.databaseBuilder(get(), VenuesDatabase::class.java, "bwm_venues.db").fallbackToDestructiveMigration().build()
}
