/*
 * Binds the nine required child views of the activity_login layout, rooted at a ScrollView, to
 * typed fields. inflate creates the hierarchy, attaches it to parent if asked and hands the root
 * to bind. bind looks up each child by a login_-prefixed ID, throws on the first one missing and
 * otherwise passes them all to the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import se.pelnoto.beer.R;
import androidx.viewbinding.ViewBindings;

public final class LoginBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button changeProvider;

  @NonNull
  public final TextView contactBwm;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView helpText;

  @NonNull
  public final ImageView logo;

  /**
   * Field names drop the login_ prefix of their IDs: this field comes from login_progress_bar,
   * logo from login_logo_logo and contactBwm from login_contact_bwm.
   */
  @NonNull
  public final LinearProgressIndicator loginProgressBar;

  @NonNull
  public final Button resendEmailButton;

  @NonNull
  public final TextView thirdPartyLicenses;

  @NonNull
  public final TextView title;

  private LoginBinding(@NonNull ScrollView rootView, @NonNull Button changeProvider,
      @NonNull TextView contactBwm, @NonNull Button continueButton, @NonNull TextView helpText,
      @NonNull ImageView logo, @NonNull LinearProgressIndicator loginProgressBar,
      @NonNull Button resendEmailButton, @NonNull TextView thirdPartyLicenses,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.changeProvider = changeProvider;
    this.contactBwm = contactBwm;
    this.continueButton = continueButton;
    this.helpText = helpText;
    this.logo = logo;
    this.loginProgressBar = loginProgressBar;
    this.resendEmailButton = resendEmailButton;
    this.thirdPartyLicenses = thirdPartyLicenses;
    this.title = title;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment, so the root receives no parent
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached keeps the layout root as the returned view. When attachToParent is set,
    // the root is added by addView instead, so bind always sees the ScrollView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.login_change_provider;
      Button changeProvider = (Button) ViewBindings.findChildViewById(rootView, id);
      if (changeProvider == null) {
        break missingId;
      }

      id = R.id.login_contact_bwm;
      TextView contactBwm = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contactBwm == null) {
        break missingId;
      }

      id = R.id.login_continue_button;
      Button continueButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.login_help_text;
      TextView helpText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = R.id.login_logo_logo;
      ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.login_progress_bar;
      // The local is named progressBar, but the constructor stores it in loginProgressBar. A
      // LinearProgressIndicator is required, and another class under this ID throws
      // ClassCastException here.
      LinearProgressIndicator progressBar = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.login_resend_email_button;
      Button resendEmailButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (resendEmailButton == null) {
        break missingId;
      }

      id = R.id.login_third_party_licenses;
      TextView thirdPartyLicenses = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdPartyLicenses == null) {
        break missingId;
      }

      id = R.id.login_title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; many neighbours are TextView or
      // Button, so a swapped pair would compile and bind the wrong view. The cast requires the
      // root to be a ScrollView.
      return new LoginBinding((ScrollView) rootView, changeProvider, contactBwm, continueButton,
          helpText, logo, progressBar, resendEmailButton, thirdPartyLicenses, title);
    }
    // id still holds the ID whose lookup returned null; with login_title absent, for instance, the
    // message names that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
