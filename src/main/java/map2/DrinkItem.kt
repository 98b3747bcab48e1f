/*
 * Wraps a friend with a location as a map cluster item. Its position comes from the friend's
 * stored coordinates, and its icon is the friend's last glass type drawn for their drink start and
 * end times. Title, snippet and z-index stay null. Equality and hash depend only on the wrapped
 * friend item, so two wrappers of equal friend items count as the same item.
 */
package map2

import android.content.Context
import android.graphics.Bitmap
import app.map.FriendWithLocation
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.common.button.glasses.Glass

class DrinkItem(val friendItem: FriendWithLocation) : GlassIconSource {
  private fun renderGlass(context: Context, friend: Friend): Bitmap {
    val glass = Glass.fromType(friend.lastGlassType)
    return glass.getBitmapAt(context, friend.drinkTimeStart, friend.drinkTimeEnd)
  }

  override fun getPosition() = friendItem.latLngWrapper.toGoogleLatLng()
  override fun getTitle(): String? = null
  override fun getSnippet(): String? = null
  override fun createIcon(context: Context) = renderGlass(context, friendItem.friend)
  override fun getZIndex(): Float? = null

  override fun equals(other: Any?): Boolean {
    if (this === other)
      return true
    if (other !is DrinkItem)
      return false

    if (friendItem != other.friendItem)
      return false

    return true
  }

  override fun hashCode() =
    friendItem.hashCode()

  override fun toString() =
    "DrinkItem(friendItem=$friendItem)"

}
