/*
 * Binds the fragment_user layout: a NestedScrollView root holding twenty-one required views. These
 * are sixteen TextViews, one SeekBar, one ImageView, one Button and two views held only as plain
 * View. inflate builds the layout and passes its root to bind, which looks up every id in
 * alphabetical order. bind stops at the first id that is absent and throws a NullPointerException
 * naming it. Only when all twenty-one are present does bind call the private constructor, so a
 * UserBinding never carries a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import se.pelnoto.beer.R;
import androidx.viewbinding.ViewBindings;

public final class UserBinding {
  /**
   * Typed NestedScrollView because bind casts the root to that class. getRoot hands it back with
   * that type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView myInfoAccount;

  @NonNull
  public final TextView myInfoAccountTitle;

  /**
   * Held as a SeekBar, so the view with this id must be a SeekBar or a subclass for bind's cast to
   * pass.
   */
  @NonNull
  public final SeekBar myInfoDrinkingTime;

  @NonNull
  public final TextView myInfoDrinkingTimeHelp;

  @NonNull
  public final TextView myInfoDrinkingTimeTitle;

  @NonNull
  public final TextView myInfoDrinkingTimeValue;

  /**
   * The only ImageView here; bind casts the my_info_image_qr lookup to it.
   */
  @NonNull
  public final ImageView myInfoImageQr;

  @NonNull
  public final TextView myInfoLastCheckin;

  @NonNull
  public final TextView myInfoLastCheckinTitle;

  @NonNull
  public final TextView myInfoNickname;

  /**
   * Declared as plain View, so bind does no cast and any view class with this id is accepted. The
   * same holds for myInfoUsernameChange.
   */
  @NonNull
  public final View myInfoNicknameChange;

  @NonNull
  public final TextView myInfoNicknameHelp;

  @NonNull
  public final TextView myInfoNicknameTitle;

  @NonNull
  public final TextView myInfoQrTitle;

  /**
   * The only Button here, so the view with id my_info_stop_drinking must be a Button or a
   * subclass.
   */
  @NonNull
  public final Button myInfoStopDrinking;

  @NonNull
  public final TextView myInfoStopDrinkingHelp;

  @NonNull
  public final TextView myInfoUsername;

  @NonNull
  public final View myInfoUsernameChange;

  @NonNull
  public final TextView myInfoUsernameHelp;

  @NonNull
  public final TextView myInfoUsernamePrefix;

  @NonNull
  public final TextView myInfoUsernameTitle;

  /**
   * Private, so instances come only from bind, after all twenty-one lookups have returned
   * non-null.
   */
  private UserBinding(@NonNull NestedScrollView rootView, @NonNull TextView myInfoAccount,
      @NonNull TextView myInfoAccountTitle, @NonNull SeekBar myInfoDrinkingTime,
      @NonNull TextView myInfoDrinkingTimeHelp, @NonNull TextView myInfoDrinkingTimeTitle,
      @NonNull TextView myInfoDrinkingTimeValue, @NonNull ImageView myInfoImageQr,
      @NonNull TextView myInfoLastCheckin, @NonNull TextView myInfoLastCheckinTitle,
      @NonNull TextView myInfoNickname, @NonNull View myInfoNicknameChange,
      @NonNull TextView myInfoNicknameHelp, @NonNull TextView myInfoNicknameTitle,
      @NonNull TextView myInfoQrTitle, @NonNull Button myInfoStopDrinking,
      @NonNull TextView myInfoStopDrinkingHelp, @NonNull TextView myInfoUsername,
      @NonNull View myInfoUsernameChange, @NonNull TextView myInfoUsernameHelp,
      @NonNull TextView myInfoUsernamePrefix, @NonNull TextView myInfoUsernameTitle) {
    this.rootView = rootView;
    this.myInfoAccount = myInfoAccount;
    this.myInfoAccountTitle = myInfoAccountTitle;
    this.myInfoDrinkingTime = myInfoDrinkingTime;
    this.myInfoDrinkingTimeHelp = myInfoDrinkingTimeHelp;
    this.myInfoDrinkingTimeTitle = myInfoDrinkingTimeTitle;
    this.myInfoDrinkingTimeValue = myInfoDrinkingTimeValue;
    this.myInfoImageQr = myInfoImageQr;
    this.myInfoLastCheckin = myInfoLastCheckin;
    this.myInfoLastCheckinTitle = myInfoLastCheckinTitle;
    this.myInfoNickname = myInfoNickname;
    this.myInfoNicknameChange = myInfoNicknameChange;
    this.myInfoNicknameHelp = myInfoNicknameHelp;
    this.myInfoNicknameTitle = myInfoNicknameTitle;
    this.myInfoQrTitle = myInfoQrTitle;
    this.myInfoStopDrinking = myInfoStopDrinking;
    this.myInfoStopDrinkingHelp = myInfoStopDrinkingHelp;
    this.myInfoUsername = myInfoUsername;
    this.myInfoUsernameChange = myInfoUsernameChange;
    this.myInfoUsernameHelp = myInfoUsernameHelp;
    this.myInfoUsernamePrefix = myInfoUsernamePrefix;
    this.myInfoUsernameTitle = myInfoUsernameTitle;
  }

  @NonNull
  public NestedScrollView getRoot() {
    // Returns the root that bind received. After inflate, that is the freshly inflated
    // NestedScrollView, not the parent passed in.
    return rootView;
  }

  @NonNull
  public static UserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // left to addView, so the returned view is the layout root that bind needs.
    View root = inflater.inflate(R.layout.fragment_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error
    int id;
    // Every break below jumps past the return to the error code after this block. Falling out of
    // it always means some required view was not found.
    missingId: {
      // Ids are checked in alphabetical order, which decides the report when several are missing.
      // If both my_info_nickname and my_info_username are absent, only my_info_nickname is named.
      id = R.id.my_info_account;
      TextView myInfoAccount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoAccount == null) {
        break missingId;
      }

      id = R.id.my_info_account_title;
      TextView myInfoAccountTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoAccountTitle == null) {
        break missingId;
      }

      id = R.id.my_info_drinking_time;
      // A view with this id that is not a SeekBar is not null. It throws ClassCastException here,
      // so that case never becomes the missing-view message.
      SeekBar myInfoDrinkingTime = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (myInfoDrinkingTime == null) {
        break missingId;
      }

      id = R.id.my_info_drinking_time_help;
      TextView myInfoDrinkingTimeHelp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoDrinkingTimeHelp == null) {
        break missingId;
      }

      id = R.id.my_info_drinking_time_title;
      TextView myInfoDrinkingTimeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoDrinkingTimeTitle == null) {
        break missingId;
      }

      id = R.id.my_info_drinking_time_value;
      TextView myInfoDrinkingTimeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoDrinkingTimeValue == null) {
        break missingId;
      }

      id = R.id.my_info_image_qr;
      // Cast to ImageView, so a view of another class with this id throws ClassCastException
      // rather than being reported as missing.
      ImageView myInfoImageQr = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoImageQr == null) {
        break missingId;
      }

      id = R.id.my_info_last_checkin;
      TextView myInfoLastCheckin = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoLastCheckin == null) {
        break missingId;
      }

      id = R.id.my_info_last_checkin_title;
      TextView myInfoLastCheckinTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoLastCheckinTitle == null) {
        break missingId;
      }

      id = R.id.my_info_nickname;
      TextView myInfoNickname = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoNickname == null) {
        break missingId;
      }

      id = R.id.my_info_nickname_change;
      // Kept as a plain View with no cast, so only its absence, never its class, can make bind
      // fail. The same applies to my_info_username_change.
      View myInfoNicknameChange = ViewBindings.findChildViewById(rootView, id);
      if (myInfoNicknameChange == null) {
        break missingId;
      }

      id = R.id.my_info_nickname_help;
      TextView myInfoNicknameHelp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoNicknameHelp == null) {
        break missingId;
      }

      id = R.id.my_info_nickname_title;
      TextView myInfoNicknameTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoNicknameTitle == null) {
        break missingId;
      }

      id = R.id.my_info_qr_title;
      TextView myInfoQrTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoQrTitle == null) {
        break missingId;
      }

      id = R.id.my_info_stop_drinking;
      // Cast to Button. Subclasses of Button pass, while other view classes with this id throw
      // ClassCastException.
      Button myInfoStopDrinking = (Button) ViewBindings.findChildViewById(rootView, id);
      if (myInfoStopDrinking == null) {
        break missingId;
      }

      id = R.id.my_info_stop_drinking_help;
      TextView myInfoStopDrinkingHelp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoStopDrinkingHelp == null) {
        break missingId;
      }

      id = R.id.my_info_username;
      TextView myInfoUsername = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoUsername == null) {
        break missingId;
      }

      id = R.id.my_info_username_change;
      View myInfoUsernameChange = ViewBindings.findChildViewById(rootView, id);
      if (myInfoUsernameChange == null) {
        break missingId;
      }

      id = R.id.my_info_username_help;
      TextView myInfoUsernameHelp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoUsernameHelp == null) {
        break missingId;
      }

      id = R.id.my_info_username_prefix;
      TextView myInfoUsernamePrefix = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoUsernamePrefix == null) {
        break missingId;
      }

      id = R.id.my_info_username_title;
      TextView myInfoUsernameTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myInfoUsernameTitle == null) {
        break missingId;
      }

      // All twenty-one children were found, but the root cast can still fail: a root that is not a
      // NestedScrollView throws ClassCastException here.
      return new UserBinding((NestedScrollView) rootView, myInfoAccount, myInfoAccountTitle,
          myInfoDrinkingTime, myInfoDrinkingTimeHelp, myInfoDrinkingTimeTitle,
          myInfoDrinkingTimeValue, myInfoImageQr, myInfoLastCheckin, myInfoLastCheckinTitle,
          myInfoNickname, myInfoNicknameChange, myInfoNicknameHelp, myInfoNicknameTitle,
          myInfoQrTitle, myInfoStopDrinking, myInfoStopDrinkingHelp, myInfoUsername,
          myInfoUsernameChange, myInfoUsernameHelp, myInfoUsernamePrefix, myInfoUsernameTitle);
    }
    // Reached only through a break, with id still set to the failed lookup. A missing
    // my_info_qr_title, for example, yields a message ending in id/my_info_qr_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
