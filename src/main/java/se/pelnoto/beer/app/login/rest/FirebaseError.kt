/*
 * Maps account-endpoint error codes to the string resources shown to the user, and fromString
 * turns a failure's code into one of these entries, falling back to UNKNOWN.
 */
package se.pelnoto.beer.app.login.rest

import se.pelnoto.beer.R

enum class FirebaseError(val error: String, val res: Int) {
    INVALID_ID_TOKEN("INVALID_ID_TOKEN", R.string.fui_error_unknown),
    USER_NOT_FOUND("USER_NOT_FOUND", R.string.fui_error_email_does_not_exist),
    EMAIL_EXISTS("EMAIL_EXISTS", R.string.fui_email_account_creation_error),
    OPERATION_NOT_ALLOWED("OPERATION_NOT_ALLOWED", R.string.fui_error_unknown),
    TOO_MANY_ATTEMPTS_TRY_LATER("TOO_MANY_ATTEMPTS_TRY_LATER", R.string.fui_error_too_many_attempts),
    EMAIL_NOT_FOUND("EMAIL_NOT_FOUND", R.string.fui_error_email_does_not_exist),
    INVALID_PASSWORD("INVALID_PASSWORD", R.string.fui_error_invalid_password),
    UNKNOWN("UNKNOWN", R.string.fui_error_unknown);

    companion object {
        fun fromString(errorString: String?) = try {
            if (errorString != null) {
                // valueOf matches the constant name, not the error field, though the two are equal
                // in every entry; an unlisted code such as "WEAK_PASSWORD" throws and is caught
                // below as UNKNOWN.
                valueOf(errorString)
            } else {
                UNKNOWN
            }
        } catch (exception: Exception) {
            UNKNOWN
        }
    }
}
