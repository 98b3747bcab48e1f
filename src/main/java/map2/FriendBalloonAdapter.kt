/*
 * Fills the info window for a single friend marker. The renderer maps the marker back to its
 * DrinkItem, and the friend's display name is shown. A distance line with the time since the
 * friend's location was recorded is added only when both that time and the user's own location are
 * known. One inflated view is reused for every marker.
 */
package map2

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.map.FriendWithLocation
import app.map.NearbyFriendsViewModel
import app.ui.UiHelper
import app.util.formatElapsed
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import app.util.toLatLng
import se.pelnoto.beer.R

class FriendBalloonAdapter(inflater: LayoutInflater, private val viewModel: NearbyFriendsViewModel, private val renderer: ClusterRenderer<DrinkItem>) :
  GoogleMap.InfoWindowAdapter {
  private val balloonView = inflater.inflate(R.layout.map_balloon, null)
  private val context = inflater.context
  private val friendNameView = balloonView.findViewById<TextView>(R.id.balloon_item_friend_name)
  private val distanceView = balloonView.findViewById<TextView>(R.id.balloon_item_distance)

  @Suppress("OverridingDeprecatedMember")
  override fun getInfoContents(marker: Marker): View? {
    // Unused, since getInfoWindow never returns null.
    return null
  }

  private fun getFriendDistance(friendItem: FriendWithLocation): String? {
    if (context == null) {
      return null
    }
    // A friend without a location time gets no distance line, even when the user's location is
    // known.
    val locationTime = friendItem.friend.locationTime ?: return null
    val myLocation = viewModel.currentLocation.value
    return if (myLocation != null) {
      val distanceInMeters: Float = friendItem.latLngWrapper.toGoogleLatLng().distanceBetween(myLocation.toLatLng().toGoogleLatLng())
      // The result is the formatted distance, a space, then the elapsed time in parentheses.
      UiHelper.formatDistance(context, distanceInMeters) + " (${locationTime.formatElapsed(context)})"
    }
    else {
      null
    }
  }

  override fun getInfoWindow(marker: Marker): View {
    // For a marker that is not a known cluster item, the view comes back unchanged and still shows
    // whatever the last friend's text was.
    val friendItem = renderer.getClusterItem(marker)?.friendItem ?: return balloonView

    friendNameView.text = friendItem.friend.displayName

    val distanceStr: String? = getFriendDistance(friendItem)
    // Null and empty both hide the line.
    if (distanceStr.isNullOrEmpty()) {
      distanceView.visibility = View.GONE
    }
    else {
      distanceView.text = distanceStr
      distanceView.visibility = View.VISIBLE
    }

    return balloonView
  }
}
