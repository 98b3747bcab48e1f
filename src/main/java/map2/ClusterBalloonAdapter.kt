/*
 * Fills the info window for a cluster marker on the Google map. The renderer maps the tapped
 * marker back to its cluster, and the display names of the friends in that cluster are listed one
 * per line. A distance line shows how far the cluster's position is from the view model's current
 * location. When no location is known yet, that line is hidden. One inflated view is returned for
 * every marker.
 */
package map2

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.map.NearbyFriendsViewModel
import app.ui.UiHelper
import app.util.toLatLng
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import se.pelnoto.beer.R

class ClusterBalloonAdapter(inflater: LayoutInflater, private val viewModel: NearbyFriendsViewModel, private val renderer: ClusterRenderer<DrinkItem>) :
  GoogleMap.InfoWindowAdapter {
  /**
   * Inflated once and reused. Every getInfoWindow call overwrites the name and distance views.
   */
  private val balloonView = inflater.inflate(R.layout.map_balloon, null)
  private val context = inflater.context
  private val friendNameView = balloonView.findViewById<TextView>(R.id.balloon_item_friend_name)
  private val distanceView = balloonView.findViewById<TextView>(R.id.balloon_item_distance)

  @Suppress("OverridingDeprecatedMember")
  override fun getInfoContents(marker: Marker): View? {
    // Returning null here has no effect, because getInfoWindow never returns null, so Maps never
    // falls back to asking for contents.
    return null
  }

  private fun getClusterDistance(cluster: Cluster<DrinkItem>?): String? {
    if (context == null) {
      return null
    }
    if (cluster == null) {
      return null
    }

    // Reads the latest location at call time; until one arrives the distance line is dropped.
    val myLocation = viewModel.currentLocation.value
    return if (myLocation != null) {
      val clusterPos = cluster.position
      // Meters between the cluster's position and the user, computed through Location.distanceTo
      // in distanceBetween.
      val distanceInMeters = clusterPos.distanceBetween(myLocation.toLatLng().toGoogleLatLng())
      UiHelper.formatDistance(context, distanceInMeters)
    }
    else {
      null
    }
  }

  override fun getInfoWindow(marker: Marker): View {
    // Null when the renderer does not know this marker as a cluster; then the name text ends up
    // empty and the distance line is hidden.
    val drinks = renderer.getCluster(marker)
    val drinkItems = drinks?.items
    val sb = StringBuilder()
    if (drinkItems != null) {
      for (item in drinkItems) {
        // Every name is followed by a newline, so two friends A and B give "A\nB\n", with a
        // trailing line break.
        @Suppress("SimplifiableCall") sb.append(item.friendItem.friend.displayName)
        sb.append('\n')
      }
    }
    friendNameView.text = sb

    val distanceStr: String? = getClusterDistance(drinks)
    // Null and empty both hide the line, so text left over from an earlier marker stays hidden.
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
