// Stand-in for FirebaseUI auth (com.firebase.ui.auth, not served with its firebase-auth): the
// answer SignInActivity returns in its result intent: the signed-in email and provider, or the
// error of a failed sign-in. Read by the LoginActivity screens with fromResultIntent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private static final String EXTRA_EMAIL = "com.firebase.ui.auth.response.EMAIL";
    private static final String EXTRA_PROVIDER = "com.firebase.ui.auth.response.PROVIDER";
    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.response.ERROR_CODE";
    private static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.response.ERROR_MESSAGE";

    private final String email;
    private final String providerType;
    private final FirebaseUiException error;

    IdpResponse(String email, String providerType, FirebaseUiException error) {
        this.email = email;
        this.providerType = providerType;
        this.error = error;
    }

    /** Null when the intent holds no response (e.g. the sign-in was cancelled). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) return null;
        if (resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            return new IdpResponse(null, null, new FirebaseUiException(
                    resultIntent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR),
                    resultIntent.getStringExtra(EXTRA_ERROR_MESSAGE)));
        }
        if (!resultIntent.hasExtra(EXTRA_PROVIDER)) return null;
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_EMAIL), resultIntent.getStringExtra(EXTRA_PROVIDER), null);
    }

    public String getEmail() {
        return email;
    }

    public String getProviderType() {
        return providerType;
    }

    /** Why the sign-in failed, or null for a successful one. */
    public FirebaseUiException getError() {
        return error;
    }

    Intent toIntent() {
        Intent intent = new Intent();
        if (error != null) {
            intent.putExtra(EXTRA_ERROR_CODE, error.getErrorCode());
            intent.putExtra(EXTRA_ERROR_MESSAGE, error.getMessage());
        } else {
            intent.putExtra(EXTRA_EMAIL, email);
            intent.putExtra(EXTRA_PROVIDER, providerType);
        }
        return intent;
    }
}
