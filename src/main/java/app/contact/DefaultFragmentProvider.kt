/*
 * Implements FragmentProvider with a MapFragment for the nullable-target call and a
 * HistoryMapFragment from app.historymap for a given id.
 */
package app.contact

import androidx.fragment.app.Fragment
import app.historymap.HistoryMapFragment
import map2.MapFragment

class DefaultFragmentProvider : FragmentProvider {

    override fun createFragment(targetId: Int?): Fragment {
        return MapFragment.newInstance(targetId)
    }

    override fun createFragmentForId(targetId: Int): Fragment {
        return HistoryMapFragment.newInstance(targetId)
    }

}
