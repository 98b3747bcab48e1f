package se.pelnoto.beer.app.chat

import app.chat.dao.ChatRepository
import n3.w_2

/**
 * Abstract; a concrete subclass must supply messageDao.
 */
abstract class ChatDatabase : w_2() {
    abstract val messageDao: ChatRepository
}
