// Stand-in for Firebase Auth (com.google.firebase.auth, not served): the user's account no longer
// exists (deleted), reported by FirebaseUser.reload/delete/getIdToken/sendEmailVerification.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
