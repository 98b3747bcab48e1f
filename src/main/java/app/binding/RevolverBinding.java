/*
 * Gives typed access to a layout rooted at a FrameLayout that holds the app's Revolver view and
 * two ImageViews. Only bind is provided, so the caller inflates or obtains the view itself and
 * passes its root. bind checks the three children in order and throws, naming the first missing
 * ID.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import se.pelnoto.beer.R;
import se.pelnoto.beer.common.button.Revolver;
import androidx.viewbinding.ViewBindings;

public final class RevolverBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Revolver revolver;

  @NonNull
  public final ImageView arrowDown;

  @NonNull
  public final ImageView arrowUp;

  private RevolverBinding(@NonNull FrameLayout rootView, @NonNull Revolver revolver,
      @NonNull ImageView arrowDown, @NonNull ImageView arrowUp) {
    this.rootView = rootView;
    this.revolver = revolver;
    this.arrowDown = arrowDown;
    this.arrowUp = arrowUp;
  }

  @NonNull
  public static RevolverBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.revolver;
      // A view of another class under the revolver ID makes this cast throw ClassCastException;
      // only an absent view reaches the null check.
      Revolver revolver = (Revolver) ViewBindings.findChildViewById(rootView, id);
      if (revolver == null) {
        break missingId;
      }

      id = R.id.revolver_arrow_down;
      ImageView arrowDown = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowDown == null) {
        break missingId;
      }

      id = R.id.revolver_arrow_up;
      ImageView arrowUp = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowUp == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or this cast fails after all three children were found.
      return new RevolverBinding((FrameLayout) rootView, revolver, arrowDown, arrowUp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
