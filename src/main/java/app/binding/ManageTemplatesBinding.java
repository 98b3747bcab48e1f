/*
 * Binds the fragment_manage_templates layout, whose ConstraintLayout root must contain a
 * FloatingActionButton with id createNewFab and a RecyclerView with id templatesRecyclerView.
 * inflate builds the layout and passes its root to bind. bind looks up both ids in turn and either
 * returns a binding with both fields non-null or throws a NullPointerException naming the id it
 * could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import se.pelnoto.beer.R;
import androidx.viewbinding.ViewBindings;

public final class ManageTemplatesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton createNewFab;

  @NonNull
  public final RecyclerView templatesRecyclerView;

  private ManageTemplatesBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton createNewFab, @NonNull RecyclerView templatesRecyclerView) {
    this.rootView = rootView;
    this.createNewFab = createNewFab;
    this.templatesRecyclerView = templatesRecyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageTemplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent informs layout params only; attaching is done by addView, so bind receives the
    // layout root.
    View root = inflater.inflate(R.layout.fragment_manage_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageTemplatesBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error
    int id;
    missingId: {
      // createNewFab is checked first, so if both views are missing the message names
      // createNewFab.
      id = R.id.createNewFab;
      FloatingActionButton createNewFab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (createNewFab == null) {
        break missingId;
      }

      id = R.id.templatesRecyclerView;
      RecyclerView templatesRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (templatesRecyclerView == null) {
        break missingId;
      }

      // The cast makes the root's class a requirement too: a root that is not a ConstraintLayout
      // fails with ClassCastException even when both children are found.
      return new ManageTemplatesBinding((ConstraintLayout) rootView, createNewFab,
          templatesRecyclerView);
    }
    // id holds whichever of the two lookups returned null, and getResourceName turns it into a
    // readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
