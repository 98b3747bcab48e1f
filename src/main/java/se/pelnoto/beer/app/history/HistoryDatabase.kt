package se.pelnoto.beer.app.history

import app.history.HistoryDao
import database.DatabaseBase

/**
 * Implementations supply the history DAO.
 */
abstract class HistoryDatabase : DatabaseBase() {
    abstract fun historyDao(): HistoryDao
}
