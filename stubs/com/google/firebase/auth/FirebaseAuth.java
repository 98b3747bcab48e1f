// Stand-in for Firebase Auth (com.google.firebase.auth, not served): an in-process sign-in service
// with the members the app calls (auth/session/AuthRepository.kt, the two LoginActivity screens).
// It keeps the accounts (the "server") and the signed-in user of this process in memory; auth state
// listeners hear of every change on the main looper, and once when they are added.
// Accounts are made by the stand-in sign-in screen (com.firebase.ui.auth.SignInActivity) through
// signInWithProvider(email, providerId, displayName); a "google.com" sign-in has a verified email,
// others start unverified.
// Test hooks:
//  - FirebaseAuth.verifyEmail(email): the user opened the verification mail that
//    FirebaseUser.sendEmailVerification() sent; FirebaseUser.reload() then reads isEmailVerified true.
//  - FirebaseAuth.tokenFactory: makes the ID token FirebaseUser.getIdToken returns. The default
//    builds an unsigned JWT "header.payload." (base64url JSON, header {"alg":"none","typ":"JWT"},
//    claims {"email":..., "user_id": uid, "email_verified": ...}); set another to match a backend.
//  - FirebaseAuth.reset(): forgets all accounts, the signed-in user and listeners, and restores
//    the default tokenFactory.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /** Makes the ID token of a user; see the file header. */
    public interface TokenFactory {
        String createToken(FirebaseUser user);
    }

    public static final TokenFactory UNSIGNED_JWT = FirebaseAuth::unsignedJwt;

    public static volatile TokenFactory tokenFactory = UNSIGNED_JWT;

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    final Object lock = new Object();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (lock) {
            return currentUser;
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        synchronized (lock) {
            if (currentUser == null) return;
            currentUser = null;
        }
        notifyListeners();
    }

    /**
     * Signs in the account of this email, making it when there is none, and links the provider to
     * it. An empty email is allowed for providers other than "password" (a provider that returned
     * no email): such a sign-in always makes a new account without email.
     */
    public FirebaseUser signInWithProvider(String email, String providerId, String displayName) {
        if (providerId == null || providerId.isEmpty()) throw new IllegalArgumentException("providerId is empty");
        String normalized = email == null || email.trim().isEmpty() ? null : email.trim();
        if (normalized == null && "password".equals(providerId)) {
            throw new IllegalArgumentException("an email sign-in needs an email");
        }
        FirebaseUser user;
        synchronized (lock) {
            Account account = normalized == null ? null : findByEmail(normalized);
            if (account == null) {
                account = new Account(newUid(), normalized);
                accounts.put(account.uid, account);
            }
            account.providers.add(providerId);
            if ("google.com".equals(providerId)) account.emailVerified = true;
            if (displayName != null && !displayName.isEmpty()) account.displayName = displayName;
            user = new FirebaseUser(this, account);
            currentUser = user;
        }
        notifyListeners();
        return user;
    }

    /**
     * Test hook: the verification mail of this email's account was opened. False (and nothing
     * changes) when there is no such account or no verification mail was sent to it.
     */
    public static boolean verifyEmail(String email) {
        FirebaseAuth auth = INSTANCE;
        synchronized (auth.lock) {
            Account account = email == null ? null : auth.findByEmail(email.trim());
            if (account == null || !account.verificationSent) return false;
            account.emailVerified = true;
            return true;
        }
    }

    /** Test hook: see the file header. */
    public static void reset() {
        FirebaseAuth auth = INSTANCE;
        synchronized (auth.lock) {
            auth.accounts.clear();
            auth.currentUser = null;
        }
        auth.listeners.clear();
        tokenFactory = UNSIGNED_JWT;
    }

    Account account(String uid) {
        synchronized (lock) {
            return accounts.get(uid);
        }
    }

    /** Removes the account; signs it out when it is the current user. False when it was gone. */
    boolean deleteAccount(String uid) {
        boolean signedOut;
        synchronized (lock) {
            if (accounts.remove(uid) == null) return false;
            signedOut = currentUser != null && currentUser.getUid().equals(uid);
            if (signedOut) currentUser = null;
        }
        if (signedOut) notifyListeners();
        return true;
    }

    private Account findByEmail(String email) {
        String key = email.toLowerCase(Locale.ROOT);
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.toLowerCase(Locale.ROOT).equals(key)) return account;
        }
        return null;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) post(listener);
    }

    private void post(final AuthStateListener listener) {
        mainHandler.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    private static String unsignedJwt(FirebaseUser user) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject()
                    .put("email", user.getEmail() != null ? user.getEmail() : JSONObject.NULL)
                    .put("user_id", user.getUid())
                    .put("email_verified", user.isEmailVerified());
            return base64Url(header) + "." + base64Url(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** One account as the sign-in service stores it. */
    static final class Account {
        final String uid;
        final String email;
        final LinkedHashSet<String> providers = new LinkedHashSet<>();
        String displayName;
        boolean emailVerified;
        boolean verificationSent;

        Account(String uid, String email) {
            this.uid = uid;
            this.email = email;
        }

        List<String> providerList() {
            return new ArrayList<>(providers);
        }
    }
}
