/*
 * Wraps a FirebaseUserData snapshot as an AuthUser. Profile getters are answered from that
 * snapshot, while delete, lookup and verify-email requests go through the injected FirebaseRest
 * interface, each authorized with the snapshot's idToken. The snapshot is never edited in place:
 * setting provider data or a successful reload reassigns user with a copy, so the getters read the
 * newest copy from then on.
 */
package se.pelnoto.beer.app.login.rest

import app.analytics.Outcome
import app.analytics.logError
import account.AuthUser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.haroldadmin.cnradapter.NetworkResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.pelnoto.beer.app.login.ProviderData
import se.pelnoto.beer.common.dto.DeleteReqDto
import se.pelnoto.beer.common.dto.SendVerifyEmailReqDto

class FirebaseUserRest(var user: FirebaseUserData) : AuthUser(), KoinComponent {
  private val firebaseRest: FirebaseRest by inject()
  private val crashlytics: FirebaseCrashlytics by inject()

  override val displayName: String?
    get() = user.displayName

  override val email: String?
    get() = user.email

  /**
   * Returns the stored token whatever force is; no refresh request is made here.
   */
  override suspend fun getIdToken(force: Boolean) = user.idToken

  override suspend fun delete() {
    val response = firebaseRest.firebaseInterface.deleteAccount(DeleteReqDto(user.idToken))
    // Any non-success response, including network or server errors, becomes a RuntimeException
    // carrying the response text, so callers must catch it.
    if (response !is NetworkResponse.Success) {
      throw RuntimeException("Failed to delete account: $response")
    }
  }

  override var providerData: List<ProviderData>
    get() = user.providerData
    set(value) {
      user = user.copy(providerData = value)
    }

  override val uid: String
    get() = user.uid

  override val isEmailVerified: Boolean
    get() = user.isEmailVerified

  /**
   * A failed lookup leaves user untouched and still returns this, so callers cannot tell a stale
   * reload from a fresh one.
   */
  override suspend fun reload(): FirebaseUserRest {
    val result = lookupUser(
      firebaseRest.firebaseInterface,
      user.idToken,
      user.refreshToken
    )
    // Only the display name and the verification flag are taken over from the looked-up user.
    if (result is Outcome.Success) {
      val firebaseUser = result.data
      user = user.copy(displayName = firebaseUser.displayName, isEmailVerified = firebaseUser.isEmailVerified)
    }
    return this
  }

  override suspend fun sendEmailVerification(): Boolean {
    var sent = true
    val response = firebaseRest.firebaseInterface.sendVerifyEmail(SendVerifyEmailReqDto(user.idToken))
    // Any response other than NetworkResponse.Success counts as failure; its text is logged and false is returned.
    if (response !is NetworkResponse.Success) {
      crashlytics.logError(response.toString(), RuntimeException("Failed to send email"))
      sent = false
    }
    return sent
  }

}
