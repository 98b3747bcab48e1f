/*
 * Hosts a map fragment and a bottom sheet that shows friend details, both driven by the
 * activity-scoped NearbyFriendsViewModel. Each selectedFriend emission either swaps a
 * FriendInfoFragment into the sheet and half-expands it, or removes that fragment and hides the
 * sheet. Hiding the sheet, or handling isActive while it shows, clears the selection, so sheet and
 * selection stay in step. onViewCreated must run first because it creates bottomSheetBehavior,
 * which the show methods and isActive read. While the view is started, friends are refreshed in a
 * loop.
 */
package app.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.binding.BeerMapOverlayBinding
import app.contact.FragmentProvider
import app.friends.db.FriendInfoFragment
import app.util.viewLifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.analytics.FlagSource
import se.pelnoto.beer.R

class FriendMapFragment : Fragment(), FlagSource {

    private val mapModel: FragmentProvider by inject()
    private val viewModel: NearbyFriendsViewModel by activityViewModel()
    /**
     * Non-null only between onCreateView and onDestroyView, so the view is not held after it is
     * destroyed.
     */
    private var binding: BeerMapOverlayBinding? = null
    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ViewGroup>

    private fun showFriendInfo(friendWithLocation: FriendWithLocation) {
        val friend = friendWithLocation.friend
        // Runs the transaction only once the fragment is started, suspending until then.
        lifecycleScope.launchWhenStarted {
            val fragment = FriendInfoFragment.newInstance(friend.id, addChildMapFragment = false)
            val ft = childFragmentManager.beginTransaction()
            // The tag matches the one findFriendInfo looks up, which lets showMapDefault find and
            // remove this fragment. Replace keeps at most one fragment in the sheet container.
            ft.replace(R.id.map_bottom_sheet_container, fragment, "FriendInfoFragment")
            ft.commit()
            (activity as AppCompatActivity).supportActionBar?.title = friend.displayName
            // The sheet is half-expanded only after a 50 ms pause following the commit.
            delay(50)
            bottomSheetBehavior.state = STATE_HALF_EXPANDED
        }
    }

    private fun showMapDefault() {
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.map_title)
        // Null when no friend was shown yet, in which case only the title and sheet state change.
        var f = childFragmentManager.findFriendInfo();
        if (f != null) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(f)
            ft.commit()
        }
        bottomSheetBehavior.state = STATE_HIDDEN
    }

    override fun isActive(): Boolean {
        // If the bottom sheet is showing, clear the selection and report that it was handled
        if (bottomSheetBehavior.state != STATE_HIDDEN) {
            viewModel.selectFriend(null)
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = BeerMapOverlayBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val transaction = childFragmentManager.beginTransaction()
        // A missing key reads as 0 and becomes null, as does any negative id; for example 7 stays
        // 7, while 0 or -3 give null.
        val targetId = arguments?.getInt(KEY_TARGET, 0)?.takeIf { it > 0 }

        // Reuse an existing map fragment, otherwise create one
        val fragment = childFragmentManager.findFragmentByTag(MAP_TAG)
            ?: mapModel.createFragment(targetId)
        // Adding under MAP_TAG lets a later onViewCreated find and reuse the same map fragment.
        transaction.replace(R.id.map_container, fragment!!, MAP_TAG)
        transaction.commit()
        binding!!.myLocationFab.setOnClickListener(::onTrackClick)
        binding!!.zoomToFitAllFab.setOnClickListener(::onPinClick)

        // A true value shows both buttons; false leaves them as they are.
        viewModel.loadingState.onEach { loading ->
            if (loading) {
                binding!!.myLocationFab.show()
                binding!!.zoomToFitAllFab.show()
            }
        }.launchIn(viewLifecycleScope)

        bottomSheetBehavior = BottomSheetBehavior.from<ViewGroup>(binding!!.bottomSheet).apply {
            state = STATE_HIDDEN
            peekHeight = 200
            skipCollapsed = false
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Hiding the sheet by any means clears the selection, so the next selection
                    // starts from an empty state.
                    if (newState == STATE_HIDDEN) viewModel.selectFriend(null)
                }
            })
        }

        // Show the selected friend in the bottom sheet, or restore the map when the selection is cleared
        viewModel.selectedFriend.onEach { fwl ->
            if (fwl != null) showFriendInfo(fwl) else showMapDefault()
        }.launchIn(viewLifecycleScope)

        // Refresh friends every 15 seconds while the scope is active
        viewLifecycleScope.launchWhenStarted {
            // Refreshes at once, then every 15 seconds; the loop stops when the view lifecycle
            // scope is cancelled.
            while (isActive) {
                viewModel.refreshFriends()
                delay(15_000L)
            }
        }
    }

    private fun onPinClick(view: View) {
        viewModel.zoomToFriends()
    }

    private fun onTrackClick(view: View) {
        viewModel.zoomToCurrentLocation()
    }

    companion object {

        private const val KEY_TARGET = "target_id"

        /**
         * Create a map fragment with an optional target id passed on to the map.
         */
        fun newInstance(targetId: Int?): FriendMapFragment {
            return FriendMapFragment().apply {
                arguments = Bundle().apply {
                    // A null id writes no key, which onViewCreated reads back as no target.
                    if (targetId != null) putInt(KEY_TARGET, targetId)
                }
            }
        }

        private const val MAP_TAG = "GmsHmsBeerMapContract"
    }
}
