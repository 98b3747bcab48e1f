/*
 * Turns the Facebook login result into activity behaviour: success signs in with the access token,
 * while cancel and error finish the activity with RESULT_CANCELED.
 */
package se.pelnoto.beer.app.login.rest

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import app.binding.FirebaseLoginBinding
import kotlinx.coroutines.launch

class FacebookLoginCallback(
    private val activity: FirebaseRestLoginActivity,
    private val binding: FirebaseLoginBinding
) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        // The job is stored on the activity and tied to its lifecycle scope, so destroying the
        // activity cancels it.
        activity.currentJob = activity.lifecycleScope.launch {
            signInFacebookToken(activity, result.accessToken.token, binding)
        }
    }

    override fun onCancel() {
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }

    override fun onError(error: FacebookException) {
        // Unlike onCancel, this attaches an fb_error intent carrying the message, which may be
        // null.
        activity.setResult(Activity.RESULT_CANCELED, Intent("fb_error").apply {
            putExtra("fb_error_message", error.message)
        })
        activity.finish()
    }
}
