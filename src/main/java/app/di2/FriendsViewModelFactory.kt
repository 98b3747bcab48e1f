package app.di2

import app.feed.FeedViewModel
import org.koin.core.definition.Definition

/**
 * conversationsUseCase comes from conversationsUseCaseFactory, which in turn requires
 * ChatRepository.
 */
internal val feedViewModelFactory: Definition<FeedViewModel> = { params ->
    FeedViewModel(getMyCardUseCase = get(), getConversationsUseCase = get(), chatRepository = get())
}
