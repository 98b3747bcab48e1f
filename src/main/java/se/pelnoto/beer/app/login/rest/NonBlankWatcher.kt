/*
 * Enables the sign-in button only while the edited text is non-null and contains a non-whitespace
 * character.
 */
package se.pelnoto.beer.app.login.rest

import android.text.Editable
import android.text.TextWatcher
import app.binding.FirebaseLoginBinding

class NonBlankWatcher(private val binding: FirebaseLoginBinding) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        // For example, "   " leaves the button disabled.
        binding.buttonSignIn.isEnabled = s != null && s.isNotBlank()
    }
}
