/*
 * Tests HistoryDatabase's DAO through Room: rows are inserted and observed, the rows still needing
 * an address are found, looked-up addresses are written back, and rows are deleted one at a time
 * or all at once. The row helper gives each id its own timestamp, so stored values can be checked
 * exactly.
 */
package se.pelnoto.beer.app.history

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.common.button.glasses.Glass

@RunWith(RobolectricTestRunner::class)
class HistoryDatabaseTest {

    // Built as the app's historyDatabaseFactory builds it.
    private val db = Room.databaseBuilder(
        ApplicationProvider.getApplicationContext(), HistoryDatabase::class.java, "bwm_history.db"
    ).fallbackToDestructiveMigration().build()
    private val dao = db.historyDao()

    @After
    fun close() = db.close()

    /**
     * The timestamp is the base plus the id, so row 1 is stored at 1_700_000_000_001.
     */
    private fun row(id: Int, address: String?) =
        History(id, DateTime(1_700_000_000_000L + id), Glass.DrinkType.Cider, 18.06, 59.33, 5.0, address)

    @Test
    fun rowsAreStoredObservedAndLookedUpByMissingAddress() = runBlocking {
        val history = dao.observeHistory()
        // One row for each address state: none yet, retry, and found.
        dao.insertArray(row(1, null), row(2, History.TRY_AGAIN_LATER), row(3, "Main street"))
        // Waits until the observed flow shows all three rows.
        val stored = withTimeout(5000) { history.first { it.size == 3 } }
        assertEquals(Glass.DrinkType.Cider, stored[0].lastGlassType)
        assertEquals(DateTime(1_700_000_000_001L), stored[0].timestamp)
        // Rows still needing an address: none yet, or one to retry.
        assertEquals(listOf(1, 2), dao.getHistoryItems().map { it.id }.sorted())

        // updateAll writes the looked-up addresses onto the stored rows.
        dao.updateAll(listOf(row(1, "Harbour"), row(2, History.NO_ADDRESS)))
        // The NO_ADDRESS marker is stored as written.
        assertEquals(listOf("Harbour", History.NO_ADDRESS, "Main street"), dao.getAll().sortedBy { it.id }.map { it.address })
    }

    @Test
    fun deleteOfOneRowRemovesItAndDeleteAllEmptiesTheTable() = runBlocking {
        dao.insertArray(row(1, null), row(2, null))
        // HistoryRepository.deleteItem calls delete after the server deleted the event.
        dao.delete(row(1, "any"))
        assertEquals(listOf(2), dao.getAll().map { it.id })
        dao.deleteAll()
        // After deleteAll, the observed table emits an empty list.
        assertEquals(emptyList<History>(), withTimeout(5000) { dao.observeHistory().first() })
    }
}
