/*
 * Supplies one reused info-window view for friend markers on a Huawei map, filling in the friend's
 * name and, when available, the distance to them and how long ago their location was recorded. The
 * distance line only shows after setLastKnownLocation has been given a location; otherwise it is
 * hidden.
 */
package app.map2

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.map.FriendWithLocation
import app.ui.UiHelper
import app.util.formatElapsed
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.Friend
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.Marker

class BalloonInfoWindowAdapter(inflater: LayoutInflater) : HuaweiMap.InfoWindowAdapter {

	private val context = inflater.context
	private val view: View = inflater.inflate(R.layout.map_balloon, null)
	private val nameView: TextView = view.findViewById(R.id.balloon_item_friend_name)
	private val distanceView: TextView = view.findViewById(R.id.balloon_item_distance)
	private var location: Location? = null

	/**
	 * Returns null whenever the context, the friend's location time, the stored location or the
	 * friend's location is missing, and getInfoWindow then hides the distance line.
	 */
	private fun buildDistanceText(friend: Friend): String? {
		if (context == null) return null
		if (friend.locationTime == null) return null
		val l = location ?: return null
		return friend.getLocation()?.let {
			val distance = it.distanceTo(l)
			UiHelper.formatDistance(context, distance) + " (" + friend.locationTime.formatElapsed(context) + ")"
		}
	}

	fun setLastKnownLocation(location: Location?) {
		this.location = location
	}

	override fun getInfoContents(marker: Marker): View? {
		return null
	}

	override fun getInfoWindow(marker: Marker): View {
		// A marker without a FriendWithLocation tag gets the shared view back unchanged, still
		// holding the previous friend's text.
		val tag = marker.tag as FriendWithLocation?
		tag?.friend?.let { item ->
			nameView.text = item.displayName
			val distanceText = buildDistanceText(item)
			if (!distanceText.isNullOrEmpty()) {
				distanceView.text = distanceText
				distanceView.visibility = View.VISIBLE
			} else {
				distanceView.visibility = View.GONE
			}
		}
		return view
	}
}
