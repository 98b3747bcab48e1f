/*
 * Binds the mute row's switch and title under a RelativeLayout root; InfoBinding.bind calls bind
 * on the info_mute view, so a missing child here surfaces while that larger layout is being bound.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import se.pelnoto.beer.R;

public final class MuteRowBinding {
    private final RelativeLayout rootView;

    public final SwitchMaterial muteSwitch;
    public final TextView muteTitle;

    private MuteRowBinding(RelativeLayout rootView, SwitchMaterial muteSwitch, TextView muteTitle) {
        this.rootView = rootView;
        this.muteSwitch = muteSwitch;
        this.muteTitle = muteTitle;
    }

    /**
     * The switch is looked up before the title, so when both are absent the exception names
     * info_mute_switch.
     */
    public static MuteRowBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.info_mute_switch;
            SwitchMaterial muteSwitch = ViewBindings.findChildViewById(rootView, id);
            if (muteSwitch == null) {
                break missingId;
            }

            id = R.id.info_mute_title;
            TextView muteTitle = ViewBindings.findChildViewById(rootView, id);
            if (muteTitle == null) {
                break missingId;
            }

            return new MuteRowBinding((RelativeLayout) rootView, muteSwitch, muteTitle);
        }
        // The id left in the variable is the one that failed, and its resource name becomes part
        // of the exception message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
