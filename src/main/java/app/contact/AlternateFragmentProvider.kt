/*
 * Implements FragmentProvider by returning a FriendsMapFragment for the nullable-target call and a
 * HistoryMapFragment for a given id.
 */
package app.contact

import androidx.fragment.app.Fragment
import app.map2.FriendsMapFragment
import map.HistoryMapFragment

class AlternateFragmentProvider : FragmentProvider {

    override fun createFragment(targetId: Int?): Fragment {
        return FriendsMapFragment.newInstance(targetId)
    }

    override fun createFragmentForId(targetId: Int): Fragment {
        return HistoryMapFragment.newInstance(targetId)
    }

}
