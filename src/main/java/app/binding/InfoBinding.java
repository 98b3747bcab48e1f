/*
 * Holds direct references to the views of one inflated layout so callers can reach them without
 * repeated lookups. The static bind method is the only path that builds an instance. It looks up
 * each required child of the given root by resource id, hands the mute row subtree to
 * MuteRowBinding, casts the root to LinearLayout and passes everything to the private constructor.
 * If a required view is absent, bind throws a NullPointerException naming the first missing id in
 * lookup order, so a binding that bind returns has no null view fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import se.pelnoto.beer.R;
import se.pelnoto.beer.app.MultiButtonView;
import se.pelnoto.beer.app.ui.KeyValueView;
import se.pelnoto.beer.app.ui.SectionView;

public final class InfoBinding {
    /**
     * The root passed to bind, cast to LinearLayout; rootContainer below refers to the same
     * object.
     */
    private final LinearLayout rootView;

    /**
     * Each public field is final and assigned once from bind's lookups, so callers read them
     * directly; KeyValueView, SectionView and MultiButtonView are project view classes, bound here
     * only by their ids.
     */
    public final KeyValueView accountView;
    public final KeyValueView aliasView;
    public final MultiButtonView answerButtons;
    public final Button cheerButton;
    public final LinearLayout cheersSitTightContainer;
    public final ImageView directionIcon;
    public final Button dismissButton;
    public final KeyValueView drinkingDrinkTime;
    public final SectionView drinkingSection;
    /**
     * Bound from the view whose id is info_image_qr; the field name and the id differ, so search
     * by either one when tracing this view.
     */
    public final ShapeableImageView qrImage;
    public final TextView inboxMessage;
    public final LinearLayout inboxSection;
    public final KeyValueView lastCheckinView;
    public final KeyValueView locationView;
    public final LinearLayout locationSection;
    public final SectionView messageSentSection;
    /**
     * Not a view but a nested binding for the subtree with id info_mute, giving access to that
     * row's switch and title.
     */
    public final MuteRowBinding muteRow;
    public final KeyValueView nameView;
    public final LinearLayout outboxSection;
    public final MultiButtonView sendButtons;
    public final TextView sentMessage;
    public final Button sitTightButton;
    public final Button unfriendButton;
    public final KeyValueView usernameView;
    /**
     * Same object as the root passed to bind, exposed publicly as a LinearLayout.
     */
    public final LinearLayout rootContainer;

    /**
     * Private, so instances come only from bind, which has already checked every view argument for
     * null; the constructor stores the references without further checks.
     */
    private InfoBinding(LinearLayout rootView,
      KeyValueView accountView,
      KeyValueView aliasView,
      MultiButtonView answerButtons,
      Button cheerButton,
      LinearLayout cheersSitTightContainer,
      ImageView directionIcon,
      Button dismissButton,
      KeyValueView drinkingDrinkTime,
      SectionView drinkingSection,
      ShapeableImageView qrImage,
      TextView inboxMessage,
      LinearLayout inboxSection,
      KeyValueView lastCheckinView,
      KeyValueView locationView,
      LinearLayout locationSection,
      SectionView messageSentSection,
      MuteRowBinding muteRow,
      KeyValueView nameView,
      LinearLayout outboxSection,
      MultiButtonView sendButtons,
      TextView sentMessage,
      Button sitTightButton,
      Button unfriendButton,
      KeyValueView usernameView,
      LinearLayout rootContainer) {
        this.rootView = rootView;
        this.accountView = accountView;
        this.aliasView = aliasView;
        this.answerButtons = answerButtons;
        this.cheerButton = cheerButton;
        this.cheersSitTightContainer = cheersSitTightContainer;
        this.directionIcon = directionIcon;
        this.dismissButton = dismissButton;
        this.drinkingDrinkTime = drinkingDrinkTime;
        this.drinkingSection = drinkingSection;
        this.qrImage = qrImage;
        this.inboxMessage = inboxMessage;
        this.inboxSection = inboxSection;
        this.lastCheckinView = lastCheckinView;
        this.locationView = locationView;
        this.locationSection = locationSection;
        this.messageSentSection = messageSentSection;
        this.muteRow = muteRow;
        this.nameView = nameView;
        this.outboxSection = outboxSection;
        this.sendButtons = sendButtons;
        this.sentMessage = sentMessage;
        this.sitTightButton = sitTightButton;
        this.unfriendButton = unfriendButton;
        this.usernameView = usernameView;
        this.rootContainer = rootContainer;
    }

    /**
     * Binds an already inflated hierarchy. rootView must contain every required id and must itself
     * be a LinearLayout; otherwise the root cast near the end throws ClassCastException, after all
     * lookups have passed.
     */
    public static InfoBinding bind(View rootView) {
        // Tracks the id being looked up, so that after a break the failure message names exactly
        // the view that was missing.
        int id;
        // Labeled block: any lookup that finds nothing breaks out to the throw below, skipping the
        // remaining lookups and the return; only a complete set of views reaches the return
        // statement.
        missingId: {
            id = R.id.info_account;
            // ViewBindings.findChildViewById searches below rootView and returns null rather than
            // throwing when the id is absent; its generic result is cast to the variable's type,
            // so a view of the wrong class under this id fails with ClassCastException.
            KeyValueView accountView = ViewBindings.findChildViewById(rootView, id);
            if (accountView == null) {
                break missingId;
            }

            id = R.id.info_alias;
            KeyValueView aliasView = ViewBindings.findChildViewById(rootView, id);
            if (aliasView == null) {
                break missingId;
            }

            id = R.id.info_answer_buttons;
            MultiButtonView answerButtons = ViewBindings.findChildViewById(rootView, id);
            if (answerButtons == null) {
                break missingId;
            }

            id = R.id.info_cheer_button;
            Button cheerButton = ViewBindings.findChildViewById(rootView, id);
            if (cheerButton == null) {
                break missingId;
            }

            id = R.id.info_cheers_sit_tight_container;
            LinearLayout cheersSitTightContainer = ViewBindings.findChildViewById(rootView, id);
            if (cheersSitTightContainer == null) {
                break missingId;
            }

            id = R.id.info_direction_icon;
            ImageView directionIcon = ViewBindings.findChildViewById(rootView, id);
            if (directionIcon == null) {
                break missingId;
            }

            id = R.id.info_dismiss_button;
            Button dismissButton = ViewBindings.findChildViewById(rootView, id);
            if (dismissButton == null) {
                break missingId;
            }

            id = R.id.info_drinking_drink_time;
            KeyValueView drinkingDrinkTime = ViewBindings.findChildViewById(rootView, id);
            if (drinkingDrinkTime == null) {
                break missingId;
            }

            id = R.id.info_drinking_section;
            SectionView drinkingSection = ViewBindings.findChildViewById(rootView, id);
            if (drinkingSection == null) {
                break missingId;
            }

            id = R.id.info_image_qr;
            ShapeableImageView qrImage = ViewBindings.findChildViewById(rootView, id);
            if (qrImage == null) {
                break missingId;
            }

            id = R.id.info_inbox_message;
            TextView inboxMessage = ViewBindings.findChildViewById(rootView, id);
            if (inboxMessage == null) {
                break missingId;
            }

            id = R.id.info_inbox_section;
            LinearLayout inboxSection = ViewBindings.findChildViewById(rootView, id);
            if (inboxSection == null) {
                break missingId;
            }

            id = R.id.info_last_checkin;
            KeyValueView lastCheckinView = ViewBindings.findChildViewById(rootView, id);
            if (lastCheckinView == null) {
                break missingId;
            }

            id = R.id.info_location;
            KeyValueView locationView = ViewBindings.findChildViewById(rootView, id);
            if (locationView == null) {
                break missingId;
            }

            id = R.id.info_location_section;
            LinearLayout locationSection = ViewBindings.findChildViewById(rootView, id);
            if (locationSection == null) {
                break missingId;
            }

            id = R.id.info_message_sent_section;
            SectionView messageSentSection = ViewBindings.findChildViewById(rootView, id);
            if (messageSentSection == null) {
                break missingId;
            }

            // The mute row is fetched as a plain View because it is handed to a nested binding
            // instead of being stored directly.
            id = R.id.info_mute;
            View muteView = ViewBindings.findChildViewById(rootView, id);
            if (muteView == null) {
                break missingId;
            }
            // MuteRowBinding.bind checks the row's own children and throws its own
            // NullPointerException if one is missing, so the message then names a child id rather
            // than info_mute.
            MuteRowBinding muteRow = MuteRowBinding.bind(muteView);

            id = R.id.info_name;
            KeyValueView nameView = ViewBindings.findChildViewById(rootView, id);
            if (nameView == null) {
                break missingId;
            }

            id = R.id.info_outbox_section;
            LinearLayout outboxSection = ViewBindings.findChildViewById(rootView, id);
            if (outboxSection == null) {
                break missingId;
            }

            id = R.id.info_send_buttons;
            MultiButtonView sendButtons = ViewBindings.findChildViewById(rootView, id);
            if (sendButtons == null) {
                break missingId;
            }

            id = R.id.info_sent_message;
            TextView sentMessage = ViewBindings.findChildViewById(rootView, id);
            if (sentMessage == null) {
                break missingId;
            }

            id = R.id.info_sit_tight_button;
            Button sitTightButton = ViewBindings.findChildViewById(rootView, id);
            if (sitTightButton == null) {
                break missingId;
            }

            id = R.id.info_unfriend;
            Button unfriendButton = ViewBindings.findChildViewById(rootView, id);
            if (unfriendButton == null) {
                break missingId;
            }

            id = R.id.info_username;
            KeyValueView usernameView = ViewBindings.findChildViewById(rootView, id);
            if (usernameView == null) {
                break missingId;
            }

            // The root needs no lookup and is cast directly; the same object also fills the
            // private rootView field in the constructor call below.
            LinearLayout rootContainer = (LinearLayout) rootView;

            return new InfoBinding((LinearLayout) rootView, accountView, aliasView, answerButtons,
              cheerButton, cheersSitTightContainer, directionIcon, dismissButton, drinkingDrinkTime,
              drinkingSection, qrImage, inboxMessage, inboxSection, lastCheckinView, locationView,
              locationSection, messageSentSection, muteRow, nameView, outboxSection, sendButtons,
              sentMessage, sitTightButton, unfriendButton, usernameView, rootContainer);
        }
        // Reached only through a break. getResourceName turns the failing id into its full
        // resource name in the form package:id/entry, so a failed alias lookup reports the
        // info_alias entry.
        String resourceName = rootView.getResources().getResourceName(id);
        // Throwing an unchecked NullPointerException means callers need no try block, and a layout
        // that lacks a required id fails at bind time instead of later, when the field would first
        // be used.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
