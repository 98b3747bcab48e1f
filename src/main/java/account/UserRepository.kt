package account

/**
 * The sign-in the app runs on: Firebase Auth on devices with Google services
 * (auth.session.AuthRepository) or its REST API elsewhere (login.rest.FirebaseAuthRest).
 */
interface UserRepository {
    /** The signed-in account, or null. */
    val user: AuthUser?

    suspend fun logout()

    fun addAuthStateListener(authStateListener: AuthStateListener)

    fun removeAuthStateListener(authStateListener: AuthStateListener)

    interface AuthStateListener {
        fun onAuthStateChanged(auth: UserRepository)
    }
}
