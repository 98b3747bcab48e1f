// Stand-in for FirebaseUI auth (com.firebase.ui.auth, not served with its firebase-auth): the error
// codes of a failed sign-in (FirebaseUiException.getErrorCode), read by the LoginActivity screens.
package com.firebase.ui.auth;

public final class ErrorCodes {

    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;
    public static final int PROVIDER_ERROR = 4;

    private ErrorCodes() {
    }
}
