/*
 * Wraps a layout whose root view is itself a RecyclerView. inflate builds fragment_drink_config,
 * and bind casts that root instead of searching for a child, so no id lookup is made. A root of
 * another class fails with ClassCastException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import se.pelnoto.beer.R;

/**
 * The layout's root is the list itself, so rootView and lanroRelList are the same object.
 */
public final class LanroRelBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView lanroRelList;

  private LanroRelBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView lanroRelList) {
    this.rootView = rootView;
    this.lanroRelList = lanroRelList;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LanroRelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_drink_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanroRelBinding bind(@NonNull View rootView) {
    // Checked explicitly so that a null root fails with the message "rootView" before the cast is
    // reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView lanroRelList = (RecyclerView) rootView;

    return new LanroRelBinding((RecyclerView) rootView, lanroRelList);
  }
}
