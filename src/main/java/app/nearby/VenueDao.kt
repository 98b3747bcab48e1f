package app.nearby

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import se.pelnoto.beer.app.venues.Venue

/**
 * Venues of bwm_venues.db; implemented by VenueDao_Impl.
 */
@Dao
interface VenueDao {

    @Query("SELECT * FROM Venue")
    fun getVenuesFlow(): Flow<List<Venue>>

    @Query("SELECT * FROM Venue")
    suspend fun getVenues(): List<Venue>

    /**
     * A venue whose id is already stored is updated in place; others are inserted.
     */
    @Upsert
    suspend fun upsertVenues(venues: List<Venue>)

    @Delete
    suspend fun deleteVenues(venues: List<Venue>)
}
