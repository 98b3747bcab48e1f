/*
 * Enables the create button only while both the new password and the name are non-blank.
 */
package se.pelnoto.beer.app.login.rest

import android.text.Editable
import android.text.TextWatcher
import app.binding.FirebaseLoginBinding

class SignUpFieldsWatcher(private val binding: FirebaseLoginBinding) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        // Both fields are read directly instead of s, so one watcher can serve either input; name
        // "Ann" with a blank password keeps the button disabled.
        binding.buttonCreate.isEnabled = binding.newPasswordInput.text.toString().isNotBlank() and
                binding.nameInput.text.toString().isNotBlank()
    }
}
