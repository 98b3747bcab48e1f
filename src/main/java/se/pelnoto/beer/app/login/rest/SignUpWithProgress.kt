/*
 * Creates an account from the lookup email, new password and name, showing progress during the
 * call and re-enabling the create button afterwards.
 */
package se.pelnoto.beer.app.login.rest

import android.view.View
import app.binding.FirebaseLoginBinding

internal suspend fun signUpWithProgress(activity: FirebaseRestLoginActivity, binding: FirebaseLoginBinding) {
    binding.loginProgress.visibility = View.VISIBLE
    val email = binding.emailLookupInput.text.toString()
    val password = binding.newPasswordInput.text.toString()
    val name = binding.nameInput.text.toString()
    activity.signUp(email, password, name)

    binding.loginProgress.visibility = View.INVISIBLE
    binding.buttonCreate.isEnabled = true
}
