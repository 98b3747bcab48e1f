/*
 * Binds the fragment_friend_info layout to four required views and one optional scroll container,
 * all found under the given root. One required view is wrapped by InfoBinding.bind and exposed as
 * that nested binding. inflate builds the layout and hands its root to bind. bind throws a
 * NullPointerException naming the first required id it cannot find and stores null for the
 * optional one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import se.pelnoto.beer.R;
import androidx.viewbinding.ViewBindings;

public final class FriendInfoBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout fragmentMapContainer;

  @NonNull
  public final FrameLayout fragmentMapViewContainer;

  @NonNull
  public final InfoBinding friendInfo;

  /**
   * Set from the same rootView that getRoot returns, so both give the same object.
   */
  @NonNull
  public final View fragmentRoot;

  @NonNull
  public final FrameLayout mapScreenLock;

  /**
   * Null when the layout in use has no map_scroller view, so callers must check it before use.
   */
  @Nullable
  public final NestedScrollView mapScroller;

  private FriendInfoBinding(@NonNull View rootView, @NonNull FrameLayout fragmentMapContainer,
      @NonNull FrameLayout fragmentMapViewContainer, @NonNull InfoBinding friendInfo,
      @NonNull View fragmentRoot, @NonNull FrameLayout mapScreenLock,
      @Nullable NestedScrollView mapScroller) {
    this.rootView = rootView;
    this.fragmentMapContainer = fragmentMapContainer;
    this.fragmentMapViewContainer = fragmentMapViewContainer;
    this.friendInfo = friendInfo;
    this.fragmentRoot = fragmentRoot;
    this.mapScreenLock = mapScreenLock;
    this.mapScroller = mapScroller;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the layout params; attaching is done by addView, so bind gets the
    // layout's root, not the parent.
    View root = inflater.inflate(R.layout.fragment_friend_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendInfoBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error
    int id;
    missingId: {
      id = R.id.fragment_map_container;
      FrameLayout fragmentMapContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentMapContainer == null) {
        break missingId;
      }

      id = R.id.fragment_map_view_container;
      FrameLayout fragmentMapViewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentMapViewContainer == null) {
        break missingId;
      }

      id = R.id.friend_info;
      // Fetched as a plain View because it is handed to InfoBinding.bind, and the field stores
      // that binding rather than the view itself.
      View friendInfo = ViewBindings.findChildViewById(rootView, id);
      if (friendInfo == null) {
        break missingId;
      }
      InfoBinding binding_friendInfo = InfoBinding.bind(friendInfo);

      id = R.id.map_screen_lock;
      FrameLayout mapScreenLock = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapScreenLock == null) {
        break missingId;
      }

      // optional: not present in every layout variant
      NestedScrollView mapScroller = (NestedScrollView) ViewBindings.findChildViewById(rootView, R.id.map_scroller);

      // The map_scroller lookup never assigns id, so its absence cannot reach the error path.
      // rootView is passed twice, as root and as fragmentRoot, and is not cast, so a root of any
      // view class is accepted.
      return new FriendInfoBinding(rootView, fragmentMapContainer, fragmentMapViewContainer,
          binding_friendInfo, rootView, mapScreenLock, mapScroller);
    }
    // id can only hold fragment_map_container, fragment_map_view_container, friend_info or
    // map_screen_lock here, and it names only the first of them found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
