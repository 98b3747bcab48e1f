/*
 * Requests a password reset for the email in the lookup field and reports the outcome: a
 * confirmation dialog on success, a short error snackbar otherwise.
 */
package se.pelnoto.beer.app.login.rest

import android.app.AlertDialog
import app.binding.FirebaseLoginBinding
import app.converters.Logger
import app.analytics.Outcome
import app.ui.UiHelper

internal suspend fun recoverPassword(activity: FirebaseRestLoginActivity, binding: FirebaseLoginBinding) {
    val rest = activity.restAuth
    val email = binding.emailLookupInput.text.toString()
    val resetResponse = rest.sendResetPassword(email)
    // The outcome is logged before branching, since the snackbar shows only a generic error.
    Logger.log(activity, "reset response $resetResponse")
    when (resetResponse) {
        is Outcome.Success -> {
            AlertDialog.Builder(activity)
                .setTitle(se.pelnoto.beer.R.string.fui_title_recover_password_activity)
                .setMessage(se.pelnoto.beer.R.string.fui_password_recovery_body)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
        }
        else -> {
            // The snackbar is anchored on the activity's own root view, not on the passed binding.
            UiHelper.showShortResSnackbar(
                activity.binding.root,
                se.pelnoto.beer.R.string.error_generic_error,
            )
        }
    }
}
