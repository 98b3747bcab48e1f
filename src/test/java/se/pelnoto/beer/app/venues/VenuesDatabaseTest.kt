/*
 * Checks the venue DAO on a Room database that is built by name with destructive migration. The
 * flow from getVenuesFlow is used to wait until writes show up, and getVenues reads the rows
 * directly.
 */
package se.pelnoto.beer.app.venues

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VenuesDatabaseTest {

    // Built as the app's venuesDatabaseFactory builds it.
    private val db = Room.databaseBuilder(
        ApplicationProvider.getApplicationContext(), VenuesDatabase::class.java, "bwm_venues.db"
    ).fallbackToDestructiveMigration().build()
    private val dao = db.venueDao()

    @After
    fun close() = db.close()

    /**
     * Only id, name and modified vary, so the equality checks below turn on those three fields.
     */
    private fun venue(id: Int, name: String, modified: Long) =
        Venue(id, name, "Stockholm", "SE", "Pub", modified, 59.33, 18.06, "https://logo/$id.png")

    @Test
    fun upsertUpdatesStoredVenuesAndDeleteRemovesThem() = runBlocking {
        val venues = dao.getVenuesFlow()
        dao.upsertVenues(listOf(venue(1, "Old name", 10), venue(2, "Bar", 20)))
        // first waits until the flow emits both rows; withTimeout fails the test after five
        // seconds instead of hanging.
        assertEquals(2, withTimeout(5000) { venues.first { it.size == 2 } }.size)

        // An id already stored is updated, not duplicated or refused.
        dao.upsertVenues(listOf(venue(1, "New name", 30)))
        // Sorted by id so the check does not depend on the order getVenues returns.
        assertEquals(listOf(venue(1, "New name", 30), venue(2, "Bar", 20)), dao.getVenues().sortedBy { it.id })

        // The row to delete is matched by id alone: its name and modified differ from the stored
        // row, yet row 2 goes.
        dao.deleteVenues(listOf(venue(2, "any", 0)))
        assertEquals(listOf(1), withTimeout(5000) { venues.first { it.size == 1 } }.map { it.id })
    }
}
