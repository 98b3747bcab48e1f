/*
 * Signs in with a Facebook access token, then hides the progress bar once the call returns.
 */
package se.pelnoto.beer.app.login.rest

import android.view.View
import app.binding.FirebaseLoginBinding

internal suspend fun signInFacebookToken(
    activity: FirebaseRestLoginActivity,
    accessToken: String,
    binding: FirebaseLoginBinding,
) {
    activity.signInFb(accessToken)
    binding.loginProgress.visibility = View.GONE
}
