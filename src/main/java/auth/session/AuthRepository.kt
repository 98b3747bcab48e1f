package auth.session

import account.User
import account.UserRepository
import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import signin.SignInUi
import tasks.await

class AuthRepository(
    private val context: Context,
) : UserRepository, FirebaseAuth.a_2 {

    private val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * A plain list, so a listener added twice is notified twice, and removal drops only the first
     * occurrence.
     */
    private val authStateListeners = mutableListOf<UserRepository.AuthStateListener>()

    init {
        firebaseAuth.a(this)
    }

    override fun a(auth: FirebaseAuth) {
        // Listeners receive this repository rather than the auth argument, so they read state
        // through user.
        authStateListeners.forEach {
            it.onAuthStateChanged(this)
        }
    }

    override fun addAuthStateListener(authStateListener: UserRepository.AuthStateListener) {
        authStateListeners += authStateListener
    }

    /**
     * A new wrapper is made on each access; null stays null.
     */
    override val user: User?
        get() = firebaseAuth.g()?.let(::FirebaseUserWrapper)

    /**
     * Sign-out goes through SignInUi with the stored context, not through firebaseAuth.
     */
    override suspend fun logout() {
        await(SignInUi.getInstance().signOut(context))
    }

    override fun removeAuthStateListener(authStateListener: UserRepository.AuthStateListener) {
        authStateListeners -= authStateListener
    }
}
