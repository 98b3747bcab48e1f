// Stand-in for FirebaseUI auth (com.firebase.ui.auth, not served with its firebase-auth): why a
// sign-in failed, with one of the ErrorCodes.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
