/*
 * Pairs a friend with the map position resolved for that friend.
 */
package app.map

import se.pelnoto.beer.app.friends.Friend

data class FriendWithLocation(
    val friend: Friend,
    val latLngWrapper: LatLngWrapper,
)
