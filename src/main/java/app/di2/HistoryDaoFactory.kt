/*
 * Supplies HistoryDao by resolving HistoryDatabase and calling its historyDao accessor.
 */
package app.di2

import app.history.HistoryDao
import org.koin.core.definition.Definition
import se.pelnoto.beer.app.history.HistoryDatabase

val historyDaoFactory: Definition<HistoryDao> = { params -> get<HistoryDatabase>().historyDao() }
