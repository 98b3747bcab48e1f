/*
 * Extension accessors for the map code: a glass frame id for friends and users, picked from their
 * last glass type and drinking times, and typed casts of circle and marker tags.
 */
package app.map2

import android.animation.AnimatorSet
import app.map.FriendWithLocation
import app.user.User
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.common.button.glasses.Glass
import com.huawei.hms.maps.model.Circle
import com.huawei.hms.maps.model.Marker

internal val Friend.glassCount: Int
	get() = Glass.fromType(lastGlassType)
		.pickFrameId(drinkTimeStart, drinkTimeEnd, false)

internal val User.glassCount: Int
	get() = Glass.fromType(lastGlassType)
		.pickFrameId(drinkTimeStart, drinkTimeEnd, false)

internal val Circle.animatorSet
    get() = tag as AnimatorSet?

internal val Marker.tagDownCast
    get() = tag as FriendWithLocation?
