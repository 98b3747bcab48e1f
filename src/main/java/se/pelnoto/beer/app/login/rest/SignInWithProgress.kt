/*
 * Signs in with the email from the lookup field and the password input, showing progress during
 * the call and re-enabling the sign-in button afterwards.
 */
package se.pelnoto.beer.app.login.rest

import android.view.View
import app.binding.FirebaseLoginBinding

internal suspend fun signInWithProgress(activity: FirebaseRestLoginActivity, binding: FirebaseLoginBinding) {
    binding.loginProgress.visibility = View.VISIBLE
    val email = binding.emailLookupInput.text.toString()
    val password = binding.signInPasswordInput.text.toString()
    activity.signIn(email, password)

    binding.loginProgress.visibility = View.INVISIBLE
    binding.buttonSignIn.isEnabled = true
}
