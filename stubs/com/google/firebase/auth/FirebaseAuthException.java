// Stand-in for Firebase Auth (com.google.firebase.auth, not served): a failed auth call, with an
// error code such as "ERROR_USER_NOT_FOUND".
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
