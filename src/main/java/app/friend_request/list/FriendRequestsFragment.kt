/*
 * Shows a pull-to-refresh list of incoming and outgoing friend requests, fed by a view model that
 * exposes the request data and a loading flag as flows. On view creation it binds the list and
 * refresh control, collects both flows in the view lifecycle scope, and starts a first load; each
 * pull-down reloads the same way. Row clicks arrive from the adapter through the click listener
 * interface, which is attached only between onResume and onPause. Accept and revoke each await a
 * view model call and report the outcome in a snackbar.
 */
package app.friend_request.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.AnalyticsEvents
import app.analytics.BaseFragment
import app.analytics.Outcome
import app.converters.Logger
import app.util.viewLifecycleScope
import app.friendrequests.viewmodel.FriendRequestViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest
import app.ui.UiHelper

class FriendRequestsFragment : BaseFragment(), FriendRequestAdapter.FriendRequestClickListener {

    companion object {
        fun newInstance(): FriendRequestsFragment {
            return FriendRequestsFragment()
        }
    }

    private val viewModel: FriendRequestViewModel by viewModel()
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var friendRequestsAdapter: FriendRequestAdapter

    /**
     * Only a Failure outcome is shown, as a snackbar on the list; on success nothing happens here,
     * because list contents arrive through the friendRequests collector instead.
     */
    private fun loadFriendRequests() = viewLifecycleScope.launch {
        val result = viewModel.refresh()
        if (result is Outcome.Failure) {
            UiHelper.showShortResSnackbar(recyclerView, R.string.friend_requests_error_could_not_fetch)
        }
    }

    private fun onRefresh() {
        loadFriendRequests()
    }

    override fun getSubtitle(context: Context): String {
        return context.getString(R.string.friend_requests_title)
    }

    /**
     * addFriend is awaited first, and acceptIncomingRequest runs only after Success, so a failed
     * add leaves the request in the list. Any outcome other than Success or Failure shows no
     * message.
     */
    override fun onAcceptClicked(incomingFriendRequest: IncomingFriendRequest) {
        Logger.s(this, "onAcceptFriendRequest: ${incomingFriendRequest.name}")
        viewLifecycleScope.launch {
            val outcome = viewModel.addFriend(incomingFriendRequest.email, incomingFriendRequest.name, AnalyticsEvents.FriendMethod.REQUEST_ACCEPTED)
            if (outcome is Outcome.Success) {
                val message = getString(R.string.add_friend_add_contact_success, incomingFriendRequest.name)
                UiHelper.showShortSnackbar(recyclerView, message)
                viewModel.acceptIncomingRequest(incomingFriendRequest)
            }
            if (outcome is Outcome.Failure) {
                val message = getString(R.string.add_friend_add_contact_failed, incomingFriendRequest.name)
                UiHelper.showShortSnackbar(recyclerView, message)
            }
        }

    }

    /**
     * The outcome of resendRequest picks the branch: Success leads to cancelOutgoingRequest, and
     * Failure shows the cancel-failed snackbar.
     */
    override fun onRevokeClicked(outgoingFriendRequest: OutgoingFriendRequest) {
        Logger.s(this, "onRevokeFriendRequest: ${outgoingFriendRequest.name}")
        viewLifecycleScope.launch {
            when (viewModel.resendRequest(outgoingFriendRequest)) {
                is Outcome.Success -> {
                    viewModel.cancelOutgoingRequest(outgoingFriendRequest)
                }
                is Outcome.Failure -> {
                    UiHelper.showShortResSnackbar(recyclerView, R.string.friend_request_cancel_failed)
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_friend_requests, container, false)
    }

    /**
     * Clearing the listener stops row clicks from reaching this fragment while it is paused;
     * onResume sets it again. Both methods use the adapter created in onViewCreated, which runs
     * before them.
     */
    override fun onPause() {
        friendRequestsAdapter.setListener(null)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        friendRequestsAdapter.setListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recycler_view)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)

        val manager = LinearLayoutManager(context)
        recyclerView.layoutManager = manager

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark)
        swipeRefreshLayout.setOnRefreshListener { onRefresh() }

        // A fresh adapter is built on every view creation, so the lateinit fields always refer to
        // the current view.
        friendRequestsAdapter = FriendRequestAdapter()
        friendRequestsAdapter.setHasStableIds(true)

        // Each emission is submitted to the adapter, and swapAdapter with false then sets it on
        // the list without recycling existing row views. Collection ends when the view lifecycle
        // scope does.
        viewModel.friendRequests.onEach {
            friendRequestsAdapter.submitData(it)
            recyclerView.swapAdapter(friendRequestsAdapter, false)
        }.launchIn(viewLifecycleScope)

        // The loading flag alone drives the spinner, so it also clears the spinner started by a
        // pull-down.
        viewModel.isLoading.onEach {
            swipeRefreshLayout.isRefreshing = it
        }.launchIn(viewLifecycleScope)

        loadFriendRequests()

    }

}
