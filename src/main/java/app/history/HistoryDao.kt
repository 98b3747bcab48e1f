/*
 * Declares the history storage operations: an observable Flow of the stored list, suspend reads,
 * bulk update, single delete, vararg insert and clear-all.
 */
package app.history

import kotlinx.coroutines.flow.Flow
import se.pelnoto.beer.app.history.History

interface HistoryDao {

    fun observeHistory(): Flow<List<History>>

    suspend fun getAll(): List<History>

    suspend fun getHistoryItems(): List<History>

    suspend fun updateAll(histories: List<History>)

    suspend fun delete(history: History)

    suspend fun insertArray(vararg histories: History)

    suspend fun deleteAll()
}
