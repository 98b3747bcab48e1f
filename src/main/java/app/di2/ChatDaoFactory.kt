package app.di2

import app.chat.dao.MessageDao
import org.koin.core.definition.Definition
import se.pelnoto.beer.app.chat.ChatDatabase

/**
 * Binds whatever getMessageDao() returns under the MessageDao type for injection.
 */
val chatDaoFactory: Definition<MessageDao> = { params -> get<ChatDatabase>().messageDao }
