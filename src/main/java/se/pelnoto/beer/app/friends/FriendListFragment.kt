/*
 * Shows the user's friends in a refreshable, searchable list fed by a FriendsViewModel shared with
 * the host activity, and turns row actions into view-model calls followed by snackbars. The
 * boolean given to newInstance picks which view-model flow fills the adapter, whether a subtitle
 * is shown and whether error events produce a snackbar. onViewCreated must run before onResume,
 * because it creates the adapter that onResume registers this fragment on as click listener, and
 * onPause clears that listener again. Tapping a friend is not handled here but passed on as a
 * fragment result.
 */
package se.pelnoto.beer.app.friends

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.AnalyticsEvents
import app.analytics.BaseFragment
import app.analytics.Outcome
import app.converters.Logger
import app.friends.db.FriendsViewModel
import app.util.viewLifecycleScope
import app.ui.UiHelper
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest

class FriendListFragment : BaseFragment(), FriendsAdapter.OnFriendClickListener {

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var friendsAdapter: FriendsAdapter

    // Shared with the hosting activity
    private val viewModel: FriendsViewModel by activityViewModel()

    /**
     * True when embedded in the main screen: the list then shows drinkingFriendsAndRequests, the
     * subtitle is empty and errorEvents are not collected.
     */
    private var isShownFromMain: Boolean = false


    companion object {
        /**
         * Stores the flag under "is_shown_from_main", the same key onCreate reads back, so the two
         * keys must stay in step.
         */
        fun newInstance(
            isShownFromMainFragment: Boolean
        ): Fragment {
            val fragment = FriendListFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("is_shown_from_main", isShownFromMainFragment)
            }
            return fragment
        }
    }

    /**
     * Started by swipe-to-refresh; the returned friends are not used here, since the adapter is
     * filled only by the flows collected in onViewCreated, and only a Failure gives feedback,
     * showing its message.
     */
    private fun loadFriends() = viewLifecycleScope.launch {
        val friends = viewModel.refreshFriends()
        if (friends is Outcome.Failure) {
            UiHelper.showShortSnackbar(recyclerView, "Could not fetch friends: ${friends.message}")
        }
    }

    /**
     * The provider is bound to viewLifecycleOwner at RESUMED, so the search item is present only
     * while this fragment is resumed and is removed afterwards.
     */
    private fun setupMenu() {
        (requireActivity() as MenuHost).addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_friend_list, menu)
                val menuItem = menu.findItem(R.id.appSearchBar)

                // The cast requires the appSearchBar item in menu_friend_list to declare an
                // appcompat SearchView as its action view, otherwise it throws ClassCastException.
                val searchView = menuItem.actionView as SearchView
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering already happens on every keystroke.
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        // Each change, including an empty or null query, is handed to the
                        // adapter's Filter; friendsAdapter is set in onViewCreated before
                        // setupMenu runs, so it is initialized here.
                        friendsAdapter.filter.filter(newText)
                        return true
                    }
                })
            }

            override fun onPrepareMenu(menu: Menu) { }

            // Reports every selected item as consumed while this provider is active.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return true
            }

        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun getSubtitle(context: Context): String {
        // Embedded in main, no subtitle; standalone, the friends title.
        return if(isShownFromMain) ""
        else context.getString(R.string.friends_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both fall back to false, the standalone mode.
        isShownFromMain = arguments?.getBoolean("is_shown_from_main", false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.contact_list_fragment, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefresh = view.findViewById(R.id.swipeRefresh)

        // Turning off change animations stops rows from cross-fading each time the data is
        // updated.
        recyclerView = view.findViewById(R.id.recycler_view)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        val context = recyclerView.context
        val layoutManager: RecyclerView.LayoutManager
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager

        swipeRefresh.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimaryDark
        )

        swipeRefresh.setOnRefreshListener {
            loadFriends()
        }

        // Stable ids must be enabled before the adapter is attached, since RecyclerView rejects
        // this once the adapter has observers.
        friendsAdapter = FriendsAdapter(requireActivity()).apply {
            setHasStableIds(true)
        }
        recyclerView.adapter = friendsAdapter

        if (isShownFromMain) {
            viewModel.drinkingFriendsAndRequests.onEach { friends ->
                friendsAdapter.setFriendsContainer(friends)
                // Re-attaching the same adapter with false keeps the current views for reuse
                // instead of removing and recycling them.
                recyclerView.swapAdapter(friendsAdapter, false)
            }.launchIn(viewLifecycleScope)
        } else {
            viewModel.friendsWithMessagesAndRequests.onEach { friends ->
                friendsAdapter.setFriendsContainer(friends)
                recyclerView.swapAdapter(friendsAdapter, false)
            }.launchIn(viewLifecycleScope)

            // Error events are only collected in standalone mode, so the embedded list shows no
            // error snackbar.
            viewModel.errorEvents.onEach {
                if (it is Outcome.Failure) {
                    UiHelper.showShortSnackbar(recyclerView, "Could not fetch friends")
                }
            }.launchIn(viewLifecycleScope)
        }

        // The spinner follows the shared loading state, so it reflects polling as well as manual
        // refreshes.
        viewModel.loading.onEach {
            swipeRefresh.isRefreshing = it
        }.launchIn(viewLifecycleScope)

        viewModel.location.onEach {
            friendsAdapter.updateLocation(it)
        }.launchIn(viewLifecycleScope)

        // Polling is started each time the view is created, after the collectors above are
        // launched.
        viewModel.startFriendsPolling()
        setupMenu()
    }

    override fun onResume() {
        super.onResume()
        // The listener is only set while resumed, so row clicks are ignored while paused.
        friendsAdapter.setOnFriendClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        friendsAdapter.setOnFriendClickListener(null)
        Logger.onActivityPaused(activity)
    }

    override fun onSendMessage(
        friend: Friend,
        position: Int
    ) {
        // A sending notice is shown first, then a second snackbar reports the result; any Outcome
        // other than Success or Failure shows nothing more.
        viewLifecycleScope.launch {
            UiHelper.showShortResSnackbar(recyclerView, R.string.friends_message_sending)
            val messageSendResponse = viewModel.sendFriendMessage(
                friend,
                position,
                source = AnalyticsEvents.MessageSource.LIST_CONTEXT_MENU
            )
            if (messageSendResponse is Outcome.Success) UiHelper.showShortResSnackbar(
                recyclerView, R.string.friends_message_sent
            )
            if (messageSendResponse is Outcome.Failure) UiHelper.showShortResSnackbar(
                recyclerView, R.string.friends_message_sending_failed
            )
        }
    }

    override fun onMuteClick(friend: Friend) {
        // True mutes and false unmutes, both through syncFriends with the friend's id.
        viewModel.syncFriends(friend.id, true)
    }

    override fun onUnmuteClick(friend: Friend) {
        viewModel.syncFriends(friend.id, false)
    }

    override fun onFriendClick(friend: Friend) {
        // The request key and "friend_id" must match whatever listener the host registers for this
        // result.
        setFragmentResult(
            "BeerMatesListFragment.friend_click", bundleOf(
                "friend_id" to friend.id
            )
        )
    }

    override fun onAcceptRequest(incomingFriendRequest: IncomingFriendRequest) {
        viewLifecycleScope.launch {
            // Accepting is done by inviting the requester back by email and name; the request is
            // dismissed only after a Success, and the result of that dismissal is not checked.
            val addFriendResult =
                viewModel.inviteFriend(
                    email = incomingFriendRequest.email,
                    name = incomingFriendRequest.name,
                    method = AnalyticsEvents.FriendMethod.REQUEST_ACCEPTED
                )
            if (addFriendResult is Outcome.Success) {
                UiHelper.showShortSnackbar(
                    recyclerView,
                    getString(R.string.add_friend_add_contact_success, incomingFriendRequest.name)
                )
                viewModel.dismissFriendRequest(incomingFriendRequest)
            }
            if (addFriendResult is Outcome.Failure) {
                UiHelper.showShortSnackbar(
                    recyclerView,
                    getString(
                        R.string.add_friend_add_contact_failed,
                        incomingFriendRequest.name
                    )
                )
            }
        }
    }

    override fun onIgnoreRequest(incomingFriendRequest: IncomingFriendRequest) {
        viewLifecycleScope.launch {
            // Ignoring only dismisses the request; success names the requester, failure shows a
            // fixed message.
            val profileResponse = viewModel.dismissFriendRequest(incomingFriendRequest)
            if (profileResponse is Outcome.Success) {
                UiHelper.showShortSnackbar(
                    recyclerView,
                    getString(
                        R.string.friend_request_dismiss_success, incomingFriendRequest.name
                    )
                )
            }
            if (profileResponse is Outcome.Failure) {
                UiHelper.showShortResSnackbar(recyclerView, R.string.friend_request_ignore_fail)
            }
        }
    }
}
