/*
 * Supplies a Koin definition lambda that creates FriendRequestViewModel from the friends
 * repository, the request sync and the session manager resolved in the calling scope.
 */
package app.di2

import app.friend_request.dao.FriendRequestSync
import app.friendrequests.viewmodel.FriendRequestViewModel
import app.username.BeerSessionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.pelnoto.beer.app.friends.FriendsRepository

object FriendUseCaseFactory {
    /**
     * Each dependency is looked up by class with no qualifier or parameters, so all three must
     * already be defined in the Koin graph or resolution throws, and the argument order must match
     * the constructor.
     */
    val instance: (Scope, ParametersHolder) -> FriendRequestViewModel = { scope, _ ->
        FriendRequestViewModel(
            scope.get(FriendsRepository::class, null, null) as FriendsRepository,
            scope.get(FriendRequestSync::class, null, null) as FriendRequestSync,
            scope.get(BeerSessionManager::class, null, null) as BeerSessionManager
        )
    }
}
