// Stand-in for Firebase Auth (com.google.firebase.auth, not served): the ID token that
// FirebaseUser.getIdToken yields (made by FirebaseAuth.tokenFactory).
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
