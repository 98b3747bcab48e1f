/*
 * Binds the fragment_main layout to two required views and two optional ones. The beer_button view
 * is wrapped by RevolverBinding.bind, so its field exposes a nested binding.
 * fragmentBeerIndicators must exist, while fragmentBeerMatesList and venue_pin may be absent and
 * are then stored as null. A missing required id ends in a NullPointerException that names it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;

import se.pelnoto.beer.R;
import androidx.viewbinding.ViewBindings;

public final class MainBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RevolverBinding beerButton;

  @NonNull
  public final FrameLayout fragmentBeerIndicators;

  /**
   * Null whenever the layout in use lacks this id, as is venuePin, so check both before use.
   */
  @Nullable
  public final FrameLayout fragmentBeerMatesList;

  @Nullable
  public final ComposeView venuePin;

  private MainBinding(@NonNull View rootView, @NonNull RevolverBinding beerButton,
      @NonNull FrameLayout fragmentBeerIndicators, @Nullable FrameLayout fragmentBeerMatesList,
      @Nullable ComposeView venuePin) {
    this.rootView = rootView;
    this.beerButton = beerButton;
    this.fragmentBeerIndicators = fragmentBeerIndicators;
    this.fragmentBeerMatesList = fragmentBeerMatesList;
    this.venuePin = venuePin;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to addView, so the inflater returns the layout root for bind.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error
    int id;
    missingId: {
      id = R.id.beer_button;
      // Fetched as a plain View because only RevolverBinding.bind uses it. No exception from that
      // call is caught here.
      View beerButton = ViewBindings.findChildViewById(rootView, id);
      if (beerButton == null) {
        break missingId;
      }
      RevolverBinding binding_beerButton = RevolverBinding.bind(beerButton);

      id = R.id.fragmentBeerIndicators;
      FrameLayout fragmentBeerIndicators = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentBeerIndicators == null) {
        break missingId;
      }

      // optional: not present in every layout variant
      FrameLayout fragmentBeerMatesList =
          (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fragmentBeerMatesList);

      // Like fragmentBeerMatesList, this lookup does not assign id, so a missing venue_pin leaves
      // the field null instead of throwing.
      ComposeView venuePin = (ComposeView) ViewBindings.findChildViewById(rootView, R.id.venue_pin);

      return new MainBinding(rootView, binding_beerButton, fragmentBeerIndicators,
          fragmentBeerMatesList, venuePin);
    }
    // id can only be beer_button or fragmentBeerIndicators here, since those are the only lookups
    // that break on null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
