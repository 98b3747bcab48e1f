/*
 * Supplies a Koin definition lambda that builds AddFriendViewModel from the Android Application
 * and the FriendsRepository found in the scope.
 */
package app.di2

import app.friends.AddFriendViewModel
import se.pelnoto.beer.app.friends.FriendsRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FriendViewModelFactory {
    /**
     * androidApplication() works only if Koin was started with the Application registered; the
     * parameters holder is ignored.
     */
    val instance: (Scope, ParametersHolder) -> AddFriendViewModel = { scope, _ ->
        AddFriendViewModel(
            scope.androidApplication(),
            scope.get(FriendsRepository::class, null, null) as FriendsRepository
        )
    }
}
