/*
 * Holds typed references to the views of the fragment_beer_map_overlay layout, so callers need no
 * ID lookups of their own. inflate builds the hierarchy and hands its root to bind. bind finds
 * five required children by ID and passes them, with the root, to the private constructor, so a
 * binding exists only when all five were found. Callers may also call bind directly on a view
 * inflated elsewhere, provided its root is a CoordinatorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import se.pelnoto.beer.R;

public final class BeerMapOverlayBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Field names drop the prefix of their IDs: bottomSheet comes from map_bottom_sheet and
     * myLocationFab from map_fab_my_location, so searching for the ID text will not find these
     * fields.
     */
    @NonNull
    public final LinearLayout bottomSheet;

    @NonNull
    public final FrameLayout mapContainer;

    @NonNull
    public final FloatingActionButton myLocationFab;

    @NonNull
    public final FloatingActionButton zoomToFitAllFab;

    @NonNull
    public final ImageView sheetHandle;

    private BeerMapOverlayBinding(@NonNull CoordinatorLayout rootView,
                                  @NonNull LinearLayout bottomSheet, @NonNull FrameLayout mapContainer,
                                  @NonNull FloatingActionButton myLocationFab,
                                  @NonNull FloatingActionButton zoomToFitAllFab, @NonNull ImageView sheetHandle) {
        this.rootView = rootView;
        this.bottomSheet = bottomSheet;
        this.mapContainer = mapContainer;
        this.myLocationFab = myLocationFab;
        this.zoomToFitAllFab = zoomToFitAllFab;
        this.sheetHandle = sheetHandle;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BeerMapOverlayBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root, with parent only supplying
        // layout parameters. Attaching is done separately by addView, so bind always receives the
        // layout root and never the parent.
        View root = inflater.inflate(R.layout.fragment_beer_map_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BeerMapOverlayBinding bind(@NonNull View rootView) {
        // Looks up each required child view; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.map_bottom_sheet;
            // A null result passes this cast and is caught just below. A view of another class
            // under this ID instead throws ClassCastException here, not the missing-view
            // exception.
            LinearLayout bottomSheet = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomSheet == null) {
                break missingId;
            }

            id = R.id.map_container;
            FrameLayout mapContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (mapContainer == null) {
                break missingId;
            }

            id = R.id.map_fab_my_location;
            FloatingActionButton myLocationFab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (myLocationFab == null) {
                break missingId;
            }

            id = R.id.map_fab_zoom_to_fit_all;
            FloatingActionButton zoomToFitAllFab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (zoomToFitAllFab == null) {
                break missingId;
            }

            id = R.id.sheet_handle;
            ImageView sheetHandle = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (sheetHandle == null) {
                break missingId;
            }

            // rootView must be a CoordinatorLayout; any other root type fails this cast even after
            // all five children were found.
            return new BeerMapOverlayBinding((CoordinatorLayout) rootView, bottomSheet, mapContainer,
                    myLocationFab, zoomToFitAllFab, sheetHandle);
        }
        // This line is reached only through a break, so id still holds the ID whose lookup
        // returned null. For example, a missing map_container yields a message naming that ID's
        // full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
