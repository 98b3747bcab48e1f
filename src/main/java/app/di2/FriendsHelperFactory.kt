package app.di2

import app.chat.dao.ChatRepository2
import app.feed.GetConversationsUseCase
import org.koin.core.definition.Definition

/**
 * Resolves ChatRepository2 explicitly, not the ChatRepository bound by chatDaoFactory.
 */
val conversationsUseCaseFactory: Definition<GetConversationsUseCase> = { params -> GetConversationsUseCase(get<ChatRepository2>()) }
