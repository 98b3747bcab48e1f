package app.di2

import androidx.room.Room
import org.koin.core.definition.Definition
import se.pelnoto.beer.app.history.HistoryDatabase

// Room database stored in "bwm_history.db"
val historyDatabaseFactory: Definition<HistoryDatabase> = { params ->
    Room.databaseBuilder(get(), HistoryDatabase::class.java, "bwm_history.db").fallbackToDestructiveMigration().build()
}
