package app.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import app.friends.db.FriendsViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import se.pelnoto.beer.app.DrinkIndicatorViews

/**
 * MainFragment's drinking friends: a glass indicator per friend who is drinking (or just was),
 * from the activity's FriendsViewModel. A tap asks MainActivity for the map.
 */
class BeerIndicatorListFragment : Fragment() {

    private val friendsViewModel: FriendsViewModel by activityViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DrinkIndicatorViews(inflater.context).apply {
            // the indicators are placed at fractions of the area they are given
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // MainFragment passes this on to MainActivity
            setOnClickListener { setFragmentResult("BeerIndicatorListFragment.beer_map", bundleOf()) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        friendsViewModel.drinkingFriends
            .onEach { (view as DrinkIndicatorViews).showDrinkingFriends(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    companion object {
        fun createFragment(): Fragment = BeerIndicatorListFragment()
    }
}
