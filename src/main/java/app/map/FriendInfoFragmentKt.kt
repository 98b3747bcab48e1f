/*
 * Extension lookups that fetch the friend info fragment added under the tag "FriendInfoFragment",
 * or null.
 */
package app.map

import androidx.fragment.app.FragmentManager
import app.friends.db.FriendInfoFragment

fun FragmentManager.findFriendInfo(): FriendInfoFragment? {
    return findFriendInfoFragment()
}

private fun FragmentManager.findFriendInfoFragment(): FriendInfoFragment? {
    return findFragmentByTag("FriendInfoFragment") as FriendInfoFragment?
}
