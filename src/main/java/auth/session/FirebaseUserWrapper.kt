package auth.session

import account.User
import com.google.firebase.auth.FirebaseUser
import se.pelnoto.beer.app.login.ProviderData
import tasks.await

/**
 * Properties read the wrapped user on every access rather than caching values.
 */
class FirebaseUserWrapper(private val firebaseUser: FirebaseUser) : User() {
    override val uid: String
        get() = firebaseUser.uid
    override val email: String?
        get() = firebaseUser.o()
    override suspend fun getIdToken(force: Boolean): String? {
        return await(firebaseUser.getIdToken(force)).c()
    }

    override suspend fun delete() {
        await(firebaseUser.delete())
    }

    /**
     * A missing provider display name becomes an empty string, while the user-level displayName
     * stays nullable.
     */
    override val providerData: List<ProviderData>
        get() = firebaseUser.providerData.map { info ->
            ProviderData(
                provider = info.j(),
                displayName = info.h() ?: "",
                verified = info.b(),
                email = info.o(),
            )
        }
    override val isEmailVerified: Boolean
        get() = firebaseUser.b()
    override val displayName: String?
        get() = firebaseUser.h()

    override suspend fun reload(): User {
        await(firebaseUser.reload())
        // Returns this same wrapper, not a new one.
        return this
    }

    override suspend fun sendEmailVerification(): Boolean {
        await(firebaseUser.sendEmailVerification())
        // Returns true whenever await completes normally; false is never returned.
        return true
    }
}
