/*
 * Supplies a Koin definition lambda that builds the Room FriendDatabase from the scope's Context
 * and ignores any parameters passed to it.
 */
package app.di2

import android.content.Context
import androidx.room.Room
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.pelnoto.beer.room.FriendDatabase

object FriendDatabaseFactory {
    /**
     * Room applies the 17-to-18 migration when that step is needed; any other version change
     * without a migration drops and recreates the tables, so their data is lost.
     */
    val instance: (Scope, ParametersHolder) -> FriendDatabase = { scope, _ ->
        Room.databaseBuilder(
            scope.get(Context::class, null, null) as Context,
            FriendDatabase::class.java,
            "bwm.db"
        ).fallbackToDestructiveMigration().addMigrations(FriendDatabase.migration17To18()).build()
    }
}
