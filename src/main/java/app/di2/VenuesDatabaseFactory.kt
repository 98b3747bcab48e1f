package app.di2

import n3.v_2
import org.koin.core.definition.Definition
import se.pelnoto.beer.app.venues.VenuesDatabase

// Room database stored in "bwm_venues.db"
val venuesDatabaseFactory: Definition<VenuesDatabase> = { params ->
    v_2.a(get(), VenuesDatabase::class.java, "bwm_venues.db").e().d()
}
