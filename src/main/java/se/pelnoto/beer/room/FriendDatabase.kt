package se.pelnoto.beer.room

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.friend_request.dao.IncomingFriendRequestDao
import app.friend_request.dao.OutgoingFriendRequestDao
import app.friends.db.FriendDao

/**
 * bwm.db: the tables Friend, IncomingFriendRequest and OutgoingFriendRequest, schema version 18.
 * Room.databaseBuilder finds FriendDatabase_Impl by name.
 */
abstract class FriendDatabase : RoomDatabase() {
    abstract fun friendDao(): FriendDao

    abstract fun incomingFriendRequestDao(): IncomingFriendRequestDao

    abstract fun outgoingFriendRequestDao(): OutgoingFriendRequestDao

    companion object {
        /**
         * Version 18 adds the friend's status text, the last column of Friend; the rows of a
         * version 17 file are kept. Other old versions fall back to a destructive migration.
         */
        @JvmStatic
        fun migration17To18(): Migration = object : Migration(17, 18) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `Friend` ADD COLUMN `statusText` TEXT")
            }
        }
    }
}
