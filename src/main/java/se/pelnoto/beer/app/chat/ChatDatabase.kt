/*
 * Room database whose only declared member exposes the message DAO.
 */
package se.pelnoto.beer.app.chat

import app.chat.dao.MessageDao
import androidx.room.RoomDatabase

abstract class ChatDatabase : RoomDatabase() {
    abstract val messageDao: MessageDao
}
