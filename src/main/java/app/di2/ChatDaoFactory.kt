package app.di2

import app.chat.dao.ChatRepository
import org.koin.core.definition.Definition
import se.pelnoto.beer.app.chat.ChatDatabase

/**
 * Binds whatever getMessageDao() returns under the ChatRepository type for injection.
 */
val chatDaoFactory: Definition<ChatRepository> = { params -> get<ChatDatabase>().messageDao }
