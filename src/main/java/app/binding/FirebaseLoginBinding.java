/*
 * Provides typed references to the twenty-two required child views of the activity_firebase_login
 * layout, whose root is a ScrollView. Either inflate overload builds the hierarchy and passes its
 * root to bind. bind looks the children up by ID one after another and throws at the first one
 * missing. Only when every lookup succeeds does it call the private constructor, which stores each
 * reference. Callers that already hold the inflated view can call bind directly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import se.pelnoto.beer.R;
import androidx.viewbinding.ViewBindings;

public final class FirebaseLoginBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonCreate;

  @NonNull
  public final Button buttonLookup;

  @NonNull
  public final Button buttonSignIn;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final Button emailLogin;

  /**
   * The TextInputEditText and the TextInputLayout here are separate required views, so each needs
   * its own ID in the layout or bind fails.
   */
  @NonNull
  public final TextInputEditText emailLookupInput;

  @NonNull
  public final TextInputLayout emailLookupLayout;

  @NonNull
  public final TextView emailText;

  /**
   * Unlike the other fields, this one comes from a snake_case ID, email_tos_and_pp_text, so the
   * field name and the ID differ in spelling.
   */
  @NonNull
  public final TextView emailTosAndPpText;

  @NonNull
  public final Button facebookLogin;

  @NonNull
  public final Button googleLogin;

  /**
   * This is a Material LinearProgressIndicator, so the layout must declare that class under the
   * loginProgress ID or the cast in bind throws.
   */
  @NonNull
  public final LinearProgressIndicator loginProgress;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final LinearLayout lookupLayout;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText newPasswordInput;

  @NonNull
  public final LinearLayout providerSelection;

  @NonNull
  public final TextView recoverPasswordButton;

  @NonNull
  public final LinearLayout signInLayout;

  @NonNull
  public final TextInputEditText signInPasswordInput;

  @NonNull
  public final LinearLayout signUpLayout;

  @NonNull
  public final TextView tosAndPrivacyText;

  /**
   * The looked-up views are assigned as they are and nothing is created here, so the fields point
   * at the live views inside the inflated hierarchy.
   */
  private FirebaseLoginBinding(@NonNull ScrollView rootView, @NonNull Button buttonCreate,
      @NonNull Button buttonLookup, @NonNull Button buttonSignIn,
      @NonNull LinearLayout emailLayout, @NonNull Button emailLogin,
      @NonNull TextInputEditText emailLookupInput, @NonNull TextInputLayout emailLookupLayout,
      @NonNull TextView emailText, @NonNull TextView emailTosAndPpText,
      @NonNull Button facebookLogin, @NonNull Button googleLogin,
      @NonNull LinearProgressIndicator loginProgress, @NonNull ImageView logoImage,
      @NonNull LinearLayout lookupLayout, @NonNull TextInputEditText nameInput,
      @NonNull TextInputEditText newPasswordInput, @NonNull LinearLayout providerSelection,
      @NonNull TextView recoverPasswordButton, @NonNull LinearLayout signInLayout,
      @NonNull TextInputEditText signInPasswordInput, @NonNull LinearLayout signUpLayout,
      @NonNull TextView tosAndPrivacyText) {
    this.rootView = rootView;
    this.buttonCreate = buttonCreate;
    this.buttonLookup = buttonLookup;
    this.buttonSignIn = buttonSignIn;
    this.emailLayout = emailLayout;
    this.emailLogin = emailLogin;
    this.emailLookupInput = emailLookupInput;
    this.emailLookupLayout = emailLookupLayout;
    this.emailText = emailText;
    this.emailTosAndPpText = emailTosAndPpText;
    this.facebookLogin = facebookLogin;
    this.googleLogin = googleLogin;
    this.loginProgress = loginProgress;
    this.logoImage = logoImage;
    this.lookupLayout = lookupLayout;
    this.nameInput = nameInput;
    this.newPasswordInput = newPasswordInput;
    this.providerSelection = providerSelection;
    this.recoverPasswordButton = recoverPasswordButton;
    this.signInLayout = signInLayout;
    this.signInPasswordInput = signInPasswordInput;
    this.signUpLayout = signUpLayout;
    this.tosAndPrivacyText = tosAndPrivacyText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FirebaseLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment, so no parent layout parameters are
    // generated for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirebaseLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the layout root even when a parent is given. Attaching is done
    // separately below, so bind never receives the parent.
    View root = inflater.inflate(R.layout.activity_firebase_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirebaseLoginBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in this fixed order and the first null stops them. If both logoImage and
      // nameInput were absent, only logoImage's ID would be reported, because it is checked first.
      id = R.id.buttonCreate;
      // Casting a null result is allowed and leaves the null for the check below. A different view
      // class under the same ID throws ClassCastException here instead.
      Button buttonCreate = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonCreate == null) {
        break missingId;
      }

      id = R.id.buttonLookup;
      Button buttonLookup = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonLookup == null) {
        break missingId;
      }

      id = R.id.buttonSignIn;
      Button buttonSignIn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonSignIn == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      LinearLayout emailLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.emailLogin;
      Button emailLogin = (Button) ViewBindings.findChildViewById(rootView, id);
      if (emailLogin == null) {
        break missingId;
      }

      id = R.id.emailLookupInput;
      TextInputEditText emailLookupInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (emailLookupInput == null) {
        break missingId;
      }

      id = R.id.emailLookupLayout;
      TextInputLayout emailLookupLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailLookupLayout == null) {
        break missingId;
      }

      id = R.id.emailText;
      TextView emailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.email_tos_and_pp_text;
      TextView emailTosAndPpText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emailTosAndPpText == null) {
        break missingId;
      }

      id = R.id.facebookLogin;
      Button facebookLogin = (Button) ViewBindings.findChildViewById(rootView, id);
      if (facebookLogin == null) {
        break missingId;
      }

      id = R.id.googleLogin;
      Button googleLogin = (Button) ViewBindings.findChildViewById(rootView, id);
      if (googleLogin == null) {
        break missingId;
      }

      id = R.id.loginProgress;
      LinearProgressIndicator loginProgress = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.lookupLayout;
      LinearLayout lookupLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lookupLayout == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.newPasswordInput;
      TextInputEditText newPasswordInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.providerSelection;
      LinearLayout providerSelection = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (providerSelection == null) {
        break missingId;
      }

      id = R.id.recoverPasswordButton;
      TextView recoverPasswordButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (recoverPasswordButton == null) {
        break missingId;
      }

      id = R.id.signInLayout;
      LinearLayout signInLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (signInLayout == null) {
        break missingId;
      }

      id = R.id.signInPasswordInput;
      TextInputEditText signInPasswordInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (signInPasswordInput == null) {
        break missingId;
      }

      id = R.id.signUpLayout;
      LinearLayout signUpLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (signUpLayout == null) {
        break missingId;
      }

      id = R.id.tosAndPrivacyText;
      TextView tosAndPrivacyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tosAndPrivacyText == null) {
        break missingId;
      }

      // rootView must be a ScrollView. This cast is reached only after all twenty-two children
      // were found, so a wrong root type surfaces as ClassCastException rather than as the
      // missing-view exception. The arguments must follow the constructor's parameter order: many
      // neighbouring parameters share a type, so a swap would compile and bind the wrong view.
      return new FirebaseLoginBinding((ScrollView) rootView, buttonCreate, buttonLookup,
          buttonSignIn, emailLayout, emailLogin, emailLookupInput, emailLookupLayout, emailText,
          emailTosAndPpText, facebookLogin, googleLogin, loginProgress, logoImage, lookupLayout,
          nameInput, newPasswordInput, providerSelection, recoverPasswordButton, signInLayout,
          signInPasswordInput, signUpLayout, tosAndPrivacyText);
    }
    // This line is reachable only through a break, so id is the ID whose lookup returned null;
    // getResourceName turns it into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException, so callers of inflate or bind are not
    // forced to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
