/*
 * Binds the single title TextView of a section row; inflate builds the row from the section_view
 * layout, optionally adds it to a parent, and then binds it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import se.pelnoto.beer.R;

public final class SectionViewBinding {
    private final LinearLayout rootView;

    public final TextView sectionTitle;

    private SectionViewBinding(LinearLayout rootView, TextView sectionTitle) {
        this.rootView = rootView;
        this.sectionTitle = sectionTitle;
    }

    /**
     * Requires a LinearLayout root containing section_title; otherwise it throws a
     * NullPointerException carrying that id's resource name, or fails at the root cast.
     */
    public static SectionViewBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.section_title;
            TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (sectionTitle == null) {
                break missingId;
            }

            return new SectionViewBinding((LinearLayout) rootView, sectionTitle);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static SectionViewBinding inflate(LayoutInflater inflater,
          ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached and added by addView afterwards, so parent supplies
        // layout params in both cases and must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.section_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
