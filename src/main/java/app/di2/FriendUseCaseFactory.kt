package app.di2

import app.friend_request.dao.FriendRequestSync
import app.friendrequests.viewmodel.FriendRequestViewModel
import app.username.BeerSessionManager
import se.pelnoto.beer.app.friends.FriendsRepository

object FriendUseCaseFactory {
    /**
     * All three dependencies are resolved by class with null extra arguments. The second argument
     * is ignored. A result of another type fails the cast when the model is created.
     */
    val instance: (hj.a_2, ej.a_2) -> FriendRequestViewModel = { scope, _ ->
        FriendRequestViewModel(
            scope.e(FriendsRepository::class, null, null) as FriendsRepository,
            scope.e(FriendRequestSync::class, null, null) as FriendRequestSync,
            scope.e(BeerSessionManager::class, null, null) as BeerSessionManager
        )
    }
}
