// Stand-in for FirebaseUI auth (com.firebase.ui.auth, not served with its firebase-auth): builds
// the intent of the stand-in sign-in screen (com.firebase.ui.auth.SignInActivity, which the app's
// manifest must declare) and signs out through the stand-in FirebaseAuth. Used by the two
// LoginActivity screens and (as the sign-out) auth/session/AuthRepository.kt.
package com.firebase.ui.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {

    static final String EMAIL_PROVIDER = "password";
    static final String GOOGLE_PROVIDER = "google.com";
    static final String FACEBOOK_PROVIDER = "facebook.com";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** One sign-in provider offered on the sign-in screen. */
    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig(EMAIL_PROVIDER);
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig(GOOGLE_PROVIDER);
            }
        }

        public static final class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig(FACEBOOK_PROVIDER);
            }
        }
    }

    public static final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();
        private boolean smartLockEnabled = true;
        private String tosUrl;
        private String privacyPolicyUrl;
        private int theme;
        private int logo;

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) {
                for (IdpConfig existing : providers) {
                    if (existing.getProviderId().equals(config.getProviderId())) {
                        throw new IllegalArgumentException("Each provider can only be set once: " + config.getProviderId());
                    }
                }
                providers.add(config);
            }
            return this;
        }

        /** Smart Lock would save the credentials; the stand-in keeps none, so it only records the choice. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            this.smartLockEnabled = enabled;
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            this.tosUrl = tosUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        /** The intent of SignInActivity; with no providers set, email sign-in is offered. */
        public Intent build() {
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig config : providers) ids.add(config.getProviderId());
            if (ids.isEmpty()) ids.add(EMAIL_PROVIDER);
            return new Intent()
                    .setComponent(new ComponentName(applicationPackage(), SignInActivity.class.getName()))
                    .putStringArrayListExtra(SignInActivity.EXTRA_PROVIDERS, ids)
                    .putExtra(SignInActivity.EXTRA_SMART_LOCK, smartLockEnabled)
                    .putExtra(SignInActivity.EXTRA_TOS_URL, tosUrl)
                    .putExtra(SignInActivity.EXTRA_PRIVACY_URL, privacyPolicyUrl)
                    .putExtra(SignInActivity.EXTRA_THEME, theme)
                    .putExtra(SignInActivity.EXTRA_LOGO, logo);
        }

        /** The package of the running app (the real AuthUI knows it from its FirebaseApp). */
        private static String applicationPackage() {
            try {
                Object application = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (application instanceof Context) return ((Context) application).getPackageName();
            } catch (ReflectiveOperationException ignored) {
                // not running inside an app process
            }
            return "";
        }
    }
}
