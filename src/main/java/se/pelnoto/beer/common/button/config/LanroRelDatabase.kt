/*
 * Room database base giving access to the drink and category DAO.
 */
package se.pelnoto.beer.common.button.config

import androidx.room.RoomDatabase

abstract class LanroRelDatabase: RoomDatabase() {
    abstract fun lanroRelDao(): LanroRelDao
}
