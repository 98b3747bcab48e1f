// Stand-in for Firebase Auth (com.google.firebase.auth, not served): an email could not be sent;
// FirebaseUser.sendEmailVerification reports it for a user without an email address.
package com.google.firebase.auth;

public class FirebaseAuthEmailException extends FirebaseAuthException {

    public FirebaseAuthEmailException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
