package app.di2

import app.chat.dao.ChatRepository
import app.feed.GetConversationsUseCase
import org.koin.core.definition.Definition

/**
 * Resolves ChatRepository explicitly, not the MessageDao bound by chatDaoFactory.
 */
val conversationsUseCaseFactory: Definition<GetConversationsUseCase> = { params -> GetConversationsUseCase(get<ChatRepository>()) }
