/*
 * Keeps the lookup button's enabled state in step with whether the typed email matches the
 * activity's emailPattern.
 */
package se.pelnoto.beer.app.login.rest

import android.text.Editable
import android.text.TextWatcher
import app.binding.FirebaseLoginBinding

class EmailPatternWatcher(
    private val binding: FirebaseLoginBinding,
    private val activity: FirebaseRestLoginActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        // Null text counts as no match, so the button is disabled instead of the check throwing.
        binding.buttonLookup.isEnabled = s != null && activity.emailPattern.matches(s)
    }
}
