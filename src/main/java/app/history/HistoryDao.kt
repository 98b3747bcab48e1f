package app.history

import kh.c_2
import se.pelnoto.beer.app.history.History

interface HistoryDao {

    fun observeHistory(): c_2<List<History>>

    suspend fun getAll(): List<History>

    suspend fun getHistoryItems(): List<History>

    suspend fun insertAll(histories: List<History>)

    suspend fun insert(history: History)

    /**
     * Vararg form; HistoryRepository.refreshHistory spreads its fetched list into this call.
     */
    suspend fun insertArray(vararg histories: History)

    suspend fun deleteAll()
}
