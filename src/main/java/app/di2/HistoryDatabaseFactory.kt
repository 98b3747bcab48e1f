package app.di2

import n3.v_2
import org.koin.core.definition.Definition
import se.pelnoto.beer.app.history.HistoryDatabase

// Room database stored in "bwm_history.db"
val historyDatabaseFactory: Definition<HistoryDatabase> = { params ->
    v_2.a(get(), HistoryDatabase::class.java, "bwm_history.db").e().d()
}
