package app.di2

import app.friends.AddFriendViewModel
import se.pelnoto.beer.app.friends.FriendsRepository
import pi.b_2

object FriendViewModelFactory {
    /**
     * The resolved repository is cast, so a binding of another type fails when the model is
     * created.
     */
    val instance: (hj.a_2, ej.a_2) -> AddFriendViewModel = { scope, _ ->
        AddFriendViewModel(
            b_2.a(scope),
            scope.e(FriendsRepository::class, null, null) as FriendsRepository
        )
    }
}
