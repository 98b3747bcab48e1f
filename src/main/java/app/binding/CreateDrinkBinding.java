/*
 * Turns the fragment_create_drink layout into typed references to its nine required child views. A
 * caller either gives a LayoutInflater to inflate, which builds the layout and passes its root to
 * bind, or calls bind directly on a root it already has. bind looks up each id in a fixed order
 * and stops at the first one it cannot find, throwing a NullPointerException that names that id.
 * Only when all nine are found does it build the object through the private constructor. The
 * object holds nothing beyond these final references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import se.pelnoto.beer.R;
import se.pelnoto.beer.app.drink_config.create.MaterialButtonLastLineBaseline;
import androidx.viewbinding.ViewBindings;

public final class CreateDrinkBinding {
  /**
   * Reachable only through getRoot, which returns it typed as ConstraintLayout because bind casts
   * the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button createDrinkButton;

  /**
   * This field and createDrinkCategoryStart share the MaterialButtonLastLineBaseline type, so bind
   * casts both lookups to it. A view of another class under either id fails that cast.
   */
  @NonNull
  public final MaterialButtonLastLineBaseline createDrinkCategoryEnd;

  @NonNull
  public final TextView createDrinkCategoryMiddle;

  @NonNull
  public final MaterialButtonLastLineBaseline createDrinkCategoryStart;

  /**
   * This field and createDrinkExit only need to be an ImageView or a subclass for bind's cast to
   * pass.
   */
  @NonNull
  public final ImageView createDrinkDragHandle;

  @NonNull
  public final ImageView createDrinkExit;

  @NonNull
  public final TextInputLayout createDrinkInputLayout;

  @NonNull
  public final RecyclerView createDrinkList;

  @NonNull
  public final TextInputEditText createDrinkName;

  /**
   * Private, so instances come only from bind, which calls this after every lookup has returned
   * non-null.
   */
  private CreateDrinkBinding(@NonNull ConstraintLayout rootView, @NonNull Button createDrinkButton,
      @NonNull MaterialButtonLastLineBaseline createDrinkCategoryEnd,
      @NonNull TextView createDrinkCategoryMiddle,
      @NonNull MaterialButtonLastLineBaseline createDrinkCategoryStart,
      @NonNull ImageView createDrinkDragHandle, @NonNull ImageView createDrinkExit,
      @NonNull TextInputLayout createDrinkInputLayout, @NonNull RecyclerView createDrinkList,
      @NonNull TextInputEditText createDrinkName) {
    this.rootView = rootView;
    this.createDrinkButton = createDrinkButton;
    this.createDrinkCategoryEnd = createDrinkCategoryEnd;
    this.createDrinkCategoryMiddle = createDrinkCategoryMiddle;
    this.createDrinkCategoryStart = createDrinkCategoryStart;
    this.createDrinkDragHandle = createDrinkDragHandle;
    this.createDrinkExit = createDrinkExit;
    this.createDrinkInputLayout = createDrinkInputLayout;
    this.createDrinkList = createDrinkList;
    this.createDrinkName = createDrinkName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateDrinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params that suit it, but attaching is
    // left false here. Attachment is done by addView, so the inflater returns the layout's own
    // root and bind gets that, not the parent.
    View root = inflater.inflate(R.layout.fragment_create_drink, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateDrinkBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error
    int id;
    // The labeled block lets any failed lookup jump past the return to the error code below.
    // Leaving the block therefore always means a required view was absent.
    missingId: {
      // Lookups run in alphabetical id order. If several views are missing, only the first in this
      // order is reported: create_drink_button would be named before create_drink_exit.
      id = R.id.create_drink_button;
      // findChildViewById searches the views below rootView and returns null when none has the id.
      // A view that exists but has a different class is not null, and it fails the cast here with
      // ClassCastException instead.
      Button createDrinkButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (createDrinkButton == null) {
        break missingId;
      }

      id = R.id.create_drink_category_end;
      MaterialButtonLastLineBaseline createDrinkCategoryEnd =
          (MaterialButtonLastLineBaseline) ViewBindings.findChildViewById(rootView, id);
      if (createDrinkCategoryEnd == null) {
        break missingId;
      }

      id = R.id.create_drink_category_middle;
      TextView createDrinkCategoryMiddle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (createDrinkCategoryMiddle == null) {
        break missingId;
      }

      id = R.id.create_drink_category_start;
      MaterialButtonLastLineBaseline createDrinkCategoryStart =
          (MaterialButtonLastLineBaseline) ViewBindings.findChildViewById(rootView, id);
      if (createDrinkCategoryStart == null) {
        break missingId;
      }

      id = R.id.create_drink_drag_handle;
      ImageView createDrinkDragHandle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (createDrinkDragHandle == null) {
        break missingId;
      }

      id = R.id.create_drink_exit;
      ImageView createDrinkExit = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (createDrinkExit == null) {
        break missingId;
      }

      id = R.id.create_drink_input_layout;
      TextInputLayout createDrinkInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (createDrinkInputLayout == null) {
        break missingId;
      }

      id = R.id.create_drink_list;
      RecyclerView createDrinkList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (createDrinkList == null) {
        break missingId;
      }

      id = R.id.create_drink_name;
      TextInputEditText createDrinkName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (createDrinkName == null) {
        break missingId;
      }

      // The cast makes the root's class a requirement too. A root that is not a ConstraintLayout
      // fails with ClassCastException even when all nine children are found.
      return new CreateDrinkBinding((ConstraintLayout) rootView, createDrinkButton,
          createDrinkCategoryEnd, createDrinkCategoryMiddle, createDrinkCategoryStart,
          createDrinkDragHandle, createDrinkExit, createDrinkInputLayout, createDrinkList,
          createDrinkName);
    }
    // Reached only through a break, so id still holds the id that failed. getResourceName turns it
    // into the package:type/entry form, so a missing create_drink_exit gives a message ending in
    // id/create_drink_exit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
