package app.di2

import android.content.Context
import se.pelnoto.beer.room.FriendDatabase
import il.a_2
import n3.v_2

object FriendDatabaseFactory {
    /**
     * The second argument is ignored, and the database file name is always bwm.db.
     */
    val instance: (hj.a_2, ej.a_2) -> FriendDatabase = { scope, _ ->
        v_2.a(
            scope.e(Context::class, null, null) as Context,
            FriendDatabase::class.java,
            "bwm.db"
        ).e().b(a_2.a()).d()
    }
}
