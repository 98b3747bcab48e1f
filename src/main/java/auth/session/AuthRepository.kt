/*
 * Adapts the Firebase Auth singleton to the UserRepository interface. The init block registers
 * this object with Firebase, and each Firebase auth-state change is passed on to every
 * UserRepository listener in a plain list. The user is wrapped again on each read, and logout goes
 * through AuthUI with the stored Context.
 */
package auth.session

import account.AuthUser
import account.UserRepository
import android.content.Context
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await

class AuthRepository(
    private val context: Context,
) : UserRepository, FirebaseAuth.AuthStateListener {

    private val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()

    private val authStateListeners = mutableListOf<UserRepository.AuthStateListener>()

    init {
        firebaseAuth.addAuthStateListener(this)
    }

    override fun onAuthStateChanged(auth: FirebaseAuth) {
        authStateListeners.forEach {
            // This passes the repository, not the FirebaseAuth, so listeners read state through
            // user.
            it.onAuthStateChanged(this)
        }
    }

    override fun addAuthStateListener(authStateListener: UserRepository.AuthStateListener) {
        authStateListeners += authStateListener
    }

    override val user: AuthUser?
        get() = firebaseAuth.currentUser?.let(::FirebaseUserWrapper)

    override suspend fun logout() {
        AuthUI.getInstance().signOut(context).await()
    }

    override fun removeAuthStateListener(authStateListener: UserRepository.AuthStateListener) {
        authStateListeners -= authStateListener
    }
}
