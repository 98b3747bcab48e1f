/*
 * Presents a FirebaseUser as an AuthUser. Simple properties read through to the wrapped user on
 * each access. Token fetch, delete, reload and the verification email suspend by awaiting the
 * Firebase Task, so a failed Task surfaces as a thrown exception.
 */
package auth.session

import account.AuthUser
import com.google.firebase.auth.FirebaseUser
import se.pelnoto.beer.app.login.ProviderData
import kotlinx.coroutines.tasks.await

class FirebaseUserWrapper(private val firebaseUser: FirebaseUser) : AuthUser() {
    override val uid: String
        get() = firebaseUser.uid
    override val email: String?
        get() = firebaseUser.email
    override suspend fun getIdToken(force: Boolean): String? {
        return firebaseUser.getIdToken(force).await().token
    }

    override suspend fun delete() {
        firebaseUser.delete().await()
    }

    /**
     * Each provider entry is mapped, and a null display name becomes an empty string.
     */
    override val providerData: List<ProviderData>
        get() = firebaseUser.providerData.map { info ->
            ProviderData(
                providerId = info.providerId,
                displayName = info.displayName ?: "",
                isEmailVerified = info.isEmailVerified,
                email = info.email,
            )
        }
    override val isEmailVerified: Boolean
        get() = firebaseUser.isEmailVerified
    override val displayName: String?
        get() = firebaseUser.displayName

    override suspend fun reload(): AuthUser {
        firebaseUser.reload().await()
        // Returns this same wrapper rather than a new one.
        return this
    }

    override suspend fun sendEmailVerification(): Boolean {
        firebaseUser.sendEmailVerification().await()
        // Reports true once the send completes. A failed send makes await throw, so false is never
        // returned.
        return true
    }
}
