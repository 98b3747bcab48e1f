/*
 * Abstract Room database whose single declared accessor returns a HistoryDao.
 */
package se.pelnoto.beer.app.history

import app.history.HistoryDao
import androidx.room.RoomDatabase

abstract class HistoryDatabase : RoomDatabase() {
    abstract fun historyDao(): HistoryDao
}
