package account

import se.pelnoto.beer.app.login.ProviderData

/**
 * A signed-in account of a [UserRepository]; not the app's backend user (app.user.User).
 */
abstract class AuthUser {
    abstract val uid: String
    abstract val email: String?
    abstract val displayName: String?
    abstract val isEmailVerified: Boolean
    abstract val providerData: List<ProviderData>

    /** The ID token the backend login takes; force asks for a fresh one. */
    abstract suspend fun getIdToken(force: Boolean): String?

    abstract suspend fun delete()

    /** Reads the account again (e.g. after the email was verified). */
    abstract suspend fun reload(): AuthUser

    /** True when the verification mail went out. */
    abstract suspend fun sendEmailVerification(): Boolean
}
