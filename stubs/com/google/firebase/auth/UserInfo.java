// Stand-in for Firebase Auth (com.google.firebase.auth, not served): what one sign-in provider
// knows of a user (FirebaseUser.getProviderData); FirebaseUser itself is the "firebase" entry.
package com.google.firebase.auth;

public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    String getEmail();

    boolean isEmailVerified();
}
