// Stand-in for FirebaseUI auth (com.firebase.ui.auth, not served with its firebase-auth): the
// sign-in screen that AuthUI's intent opens (declare it in the app's manifest). It signs in, with
// the stand-in FirebaseAuth, the account of the email given by the intent extra EXTRA_EMAIL, else
// by setDefaultEmail(email) (for tests and the start), else typed into its small form; and returns
// RESULT_OK with an IdpResponse. The provider is EXTRA_PROVIDER when given (a "google.com" sign-in
// has a verified email; a non-"password" provider may sign in with an empty email), else email
// ("password") when offered, else the first offered one. A provider that was not offered, or an
// invalid email passed by extra, returns RESULT_CANCELED with an IdpResponse error
// (PROVIDER_ERROR / UNKNOWN_ERROR); Back returns RESULT_CANCELED without one.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class SignInActivity extends Activity {

    public static final String EXTRA_EMAIL = "com.firebase.ui.auth.extra.EMAIL";
    public static final String EXTRA_PROVIDER = "com.firebase.ui.auth.extra.PROVIDER";
    public static final String EXTRA_DISPLAY_NAME = "com.firebase.ui.auth.extra.DISPLAY_NAME";

    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.extra.PROVIDERS";
    static final String EXTRA_SMART_LOCK = "com.firebase.ui.auth.extra.SMART_LOCK";
    static final String EXTRA_TOS_URL = "com.firebase.ui.auth.extra.TOS_URL";
    static final String EXTRA_PRIVACY_URL = "com.firebase.ui.auth.extra.PRIVACY_URL";
    static final String EXTRA_THEME = "com.firebase.ui.auth.extra.THEME";
    static final String EXTRA_LOGO = "com.firebase.ui.auth.extra.LOGO";

    private static volatile String defaultEmail;

    /** The email signed in when the intent names none; null shows the form. */
    public static void setDefaultEmail(String email) {
        defaultEmail = email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        String email = getIntent().getStringExtra(EXTRA_EMAIL);
        if (email == null) email = defaultEmail;
        if (email != null) {
            signIn(email, null);
        } else {
            showForm();
        }
    }

    private void showForm() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }
        final EditText emailInput = new EditText(this);
        emailInput.setHint("Email");
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailInput);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn(emailInput.getText().toString(), emailInput));
        layout.addView(signIn);
        setContentView(layout);
    }

    /** form is the email field when the email was typed: a bad one is then marked there. */
    private void signIn(String email, EditText form) {
        List<String> offered = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        if (provider == null) {
            provider = offered == null || offered.isEmpty() || offered.contains(AuthUI.EMAIL_PROVIDER)
                    ? AuthUI.EMAIL_PROVIDER : offered.get(0);
        }
        if (offered != null && !offered.isEmpty() && !offered.contains(provider)) {
            fail(ErrorCodes.PROVIDER_ERROR, "Provider " + provider + " is not offered");
            return;
        }
        String trimmed = email.trim();
        boolean noEmailAllowed = trimmed.isEmpty() && !AuthUI.EMAIL_PROVIDER.equals(provider) && form == null;
        if (!noEmailAllowed && !Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()) {
            if (form != null) {
                form.setError("Invalid email address");
            } else {
                fail(ErrorCodes.UNKNOWN_ERROR, "Invalid email address: " + email);
            }
            return;
        }
        FirebaseAuth.getInstance().signInWithProvider(trimmed, provider, getIntent().getStringExtra(EXTRA_DISPLAY_NAME));
        setResult(RESULT_OK, new IdpResponse(trimmed.isEmpty() ? null : trimmed, provider, null).toIntent());
        finish();
    }

    private void fail(int errorCode, String message) {
        setResult(RESULT_CANCELED, new IdpResponse(null, null, new FirebaseUiException(errorCode, message)).toIntent());
        finish();
    }
}
