/*
 * Binds a row of two text views. bind finds the key and value TextViews under a LinearLayout root,
 * and inflate creates that row from the key_value layout, optionally attaches it, and then binds
 * it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import se.pelnoto.beer.R;

public final class KeyValueBinding {
    private final LinearLayout rootView;

    public final TextView keyView;
    public final TextView valueView;

    private KeyValueBinding(LinearLayout rootView, TextView keyView, TextView valueView) {
        this.rootView = rootView;
        this.keyView = keyView;
        this.valueView = valueView;
    }

    /**
     * Throws a NullPointerException naming the first missing id, checked in the order key then
     * value; the root must be a LinearLayout or the final cast fails.
     */
    public static KeyValueBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.info_key;
            TextView keyView = ViewBindings.findChildViewById(rootView, id);
            if (keyView == null) {
                break missingId;
            }

            id = R.id.info_value;
            TextView valueView = ViewBindings.findChildViewById(rootView, id);
            if (valueView == null) {
                break missingId;
            }

            return new KeyValueBinding((LinearLayout) rootView, keyView, valueView);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static KeyValueBinding inflate(LayoutInflater inflater,
          ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still uses parent to build layout params; attachment
        // is done by addView below, so parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.key_value, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
