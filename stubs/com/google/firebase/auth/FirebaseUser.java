// Stand-in for Firebase Auth (com.google.firebase.auth, not served): the signed-in user as this
// process last read it from the stand-in sign-in service (FirebaseAuth); reload() reads it again.
// Its calls answer with play-services Tasks (Tasks.forResult / Tasks.forException).
// getIdToken returns FirebaseAuth.tokenFactory's token; sendEmailVerification marks a mail as sent,
// which the test hook FirebaseAuth.verifyEmail(email) then "opens".
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every call here reads or writes the in-memory account at once and returns a Task that is already
 * finished, unlike Firebase, whose reload, getIdToken, delete and sendEmailVerification go to the
 * server and finish later.
 */
public class FirebaseUser implements UserInfo {

    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    private String displayName;
    private boolean emailVerified;
    private List<String> providers;

    FirebaseUser(FirebaseAuth auth, FirebaseAuth.Account account) {
        this.auth = auth;
        this.uid = account.uid;
        read(account);
    }

    private void read(FirebaseAuth.Account account) {
        synchronized (auth.lock) {
            email = account.email;
            displayName = account.displayName;
            emailVerified = account.emailVerified;
            providers = account.providerList();
        }
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** The "firebase" entry first, then one entry per linked provider in the order of linking. */
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(this);
        for (String provider : providers) {
            data.add(new ProviderUserInfo(provider, "password".equals(provider) && email != null ? email : uid,
                    displayName, email, emailVerified));
        }
        return Collections.unmodifiableList(data);
    }

    /**
     * forceRefresh is ignored and a new token is made on each call, whereas Firebase hands back
     * its cached token unless it has expired or a refresh is forced.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (auth.account(uid) == null) return Tasks.forException(userNotFound());
        try {
            return Tasks.forResult(new GetTokenResult(FirebaseAuth.tokenFactory.createToken(this)));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> reload() {
        FirebaseAuth.Account account = auth.account(uid);
        if (account == null) return Tasks.forException(userNotFound());
        read(account);
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification() {
        FirebaseAuth.Account account = auth.account(uid);
        if (account == null) return Tasks.forException(userNotFound());
        if (account.email == null) {
            return Tasks.forException(new FirebaseAuthEmailException("ERROR_MISSING_EMAIL",
                    "The user has no email address to send a verification mail to."));
        }
        synchronized (auth.lock) {
            account.verificationSent = true;
        }
        return Tasks.forResult(null);
    }

    /**
     * No recent-login check is made, whereas Firebase can fail this delete with
     * FirebaseAuthRecentLoginRequiredException when the last sign-in is too old.
     */
    public Task<Void> delete() {
        if (!auth.deleteAccount(uid)) return Tasks.forException(userNotFound());
        return Tasks.forResult(null);
    }

    private static FirebaseAuthInvalidUserException userNotFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static final class ProviderUserInfo implements UserInfo {
        private final String providerId;
        private final String uid;
        private final String displayName;
        private final String email;
        private final boolean emailVerified;

        ProviderUserInfo(String providerId, String uid, String displayName, String email, boolean emailVerified) {
            this.providerId = providerId;
            this.uid = uid;
            this.displayName = displayName;
            this.email = email;
            this.emailVerified = emailVerified;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public boolean isEmailVerified() {
            return emailVerified;
        }
    }
}
