package map2

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.map.DistanceCalculator
import app.map.FriendWithLocation
import app.map.NearbyFriendsViewModel
import app.ui.UiHelper
import app.util.formatElapsed
import app.util.toLatLng
import q7.c_2
import s7.g_2
import se.pelnoto.beer.R

class FriendBalloonAdapter(inflater: LayoutInflater, private val viewModel: NearbyFriendsViewModel, private val renderer: ClusterRenderer<DrinkItem>) :
  c_2.b_2 {
  /**
   * Inflated once and reused for every friend marker.
   */
  private val balloonView = inflater.inflate(R.layout.map_balloon, null)
  private val context = inflater.context
  private val friendNameView = balloonView.findViewById<TextView>(R.id.balloon_item_friend_name)
  private val distanceView = balloonView.findViewById<TextView>(R.id.balloon_item_distance)

  @Suppress("OverridingDeprecatedMember")
  override fun d(marker: g_2): View? {
    return null
  }

  private fun getFriendDistance(friendItem: FriendWithLocation): String? {
    if (context == null) {
      return null
    }
    // A friend with no location time gets no distance line.
    val locationTime = friendItem.contact.locationTime ?: return null
    val myLocation = viewModel.currentLocation.value
    return if (myLocation != null) {
      val distanceInMeters: Float = DistanceCalculator.distance(friendItem.location, myLocation.toLatLng())
      // The distance is followed by the age of the friend's location, in parentheses.
      UiHelper.instance.formatDistance(context, distanceInMeters) + " (${formatElapsed(locationTime, context)})"
    }
    else {
      null
    }
  }

  override fun b(marker: g_2): View {
    // A marker with no item returns the view as last filled, with its earlier contents.
    val friendItem = renderer.J(marker)?.friendItem ?: return balloonView

    friendNameView.text = friendItem.contact.displayName

    val distanceStr: String? = getFriendDistance(friendItem)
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
