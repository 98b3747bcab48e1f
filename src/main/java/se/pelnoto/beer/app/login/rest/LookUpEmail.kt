/*
 * Shows the progress bar while the activity looks up the email, then hides it and re-enables the
 * lookup button.
 */
package se.pelnoto.beer.app.login.rest

import android.view.View
import app.binding.FirebaseLoginBinding

internal suspend fun lookUpEmail(
    activity: FirebaseRestLoginActivity,
    binding: FirebaseLoginBinding,
    email: String
) {
    binding.loginProgress.visibility = View.VISIBLE
    activity.lookupAccount(email)

    binding.loginProgress.visibility = View.INVISIBLE
    binding.buttonLookup.isEnabled = true
}
