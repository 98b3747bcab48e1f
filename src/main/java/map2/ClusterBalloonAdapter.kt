package map2

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.map.NearbyFriendsViewModel
import app.ui.UiHelper
import app.util.toLatLng
import bb.a_2
import q7.c_2
import s7.g_2
import se.pelnoto.beer.R

class ClusterBalloonAdapter(inflater: LayoutInflater, private val viewModel: NearbyFriendsViewModel, private val renderer: ClusterRenderer<DrinkItem>) :
  c_2.b_2 {
  /**
   * Inflated once and reused. Every b() call overwrites the name and distance views.
   */
  private val balloonView = inflater.inflate(R.layout.map_balloon, null)
  private val context = inflater.context
  private val friendNameView = balloonView.findViewById<TextView>(R.id.balloon_item_friend_name)
  private val distanceView = balloonView.findViewById<TextView>(R.id.balloon_item_distance)

  @Suppress("OverridingDeprecatedMember")
  override fun d(marker: g_2): View? {
    return null
  }

  private fun getClusterDistance(cluster: a_2<DrinkItem>?): String? {
    if (context == null) {
      return null
    }
    if (cluster == null) {
      return null
    }

    // With no known current location, the distance row is hidden.
    val myLocation = viewModel.currentLocation.value
    return if (myLocation != null) {
      val clusterPos = cluster.position
      // Distance in meters from the cluster position to the current location.
      val distanceInMeters = clusterPos.distanceBetween(myLocation.toLatLng().toGoogleLatLng())
      UiHelper.instance.formatDistance(context, distanceInMeters)
    }
    else {
      null
    }
  }

  /**
   * Lists each friend's name on its own line, ending with a newline. A marker with no cluster gets
   * an empty name list.
   */
  override fun b(marker: g_2): View {
    val drinks = renderer.I(marker)
    val drinkItems = drinks?.b()
    val sb = StringBuilder()
    if (drinkItems != null) {
      for (item in drinkItems) {
        @Suppress("SimplifiableCall") sb.append(item.friendItem.contact.displayName)
        sb.append('\n')
      }
    }
    friendNameView.text = sb

    val distanceStr: String? = getClusterDistance(drinks)
    // Hidden rather than left blank, so no empty row shows in the balloon.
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
