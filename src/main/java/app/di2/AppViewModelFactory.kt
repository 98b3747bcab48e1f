/*
 * Constructs a FriendsViewModel from the Application and four repositories or managers, each
 * resolved from Koin by its explicit type.
 */
package app.di2

import android.app.Application
import app.chat.dao.ChatRepository
import app.friend_request.dao.FriendRequestSync
import app.friends.db.FriendsViewModel
import app.username.BeerSessionManager
import org.koin.core.definition.Definition
import se.pelnoto.beer.app.friends.FriendsRepository

/**
 * Arguments are positional, so they must follow the constructor's order.
 */
val friendsViewModelFactory: Definition<FriendsViewModel> = { params ->
    FriendsViewModel(
        get<Application>(),
        get<FriendsRepository>(),
        get<FriendRequestSync>(),
        get<BeerSessionManager>(),
        get<ChatRepository>()
    )
}
