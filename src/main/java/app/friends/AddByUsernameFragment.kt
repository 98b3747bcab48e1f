/*
 * Lets the user look up another user by username and send them a friend request. Each edit of the
 * input goes to AddFriendViewModel.searchUsername. The fragment then redraws the status label, the
 * matched name and the send button from whichever Idle, Loading, Complete or Failed value its
 * uiState flow emits. The shared MainViewModel's user flow decides whether a prompt to set one's
 * own username is shown; that prompt opens ChangeUsernameFragment. Sending reads the current
 * uiState value, so a request goes out only once a search has reached Complete.
 */
package app.friends

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.content.Context
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import app.analytics.BaseFragment
import app.analytics.Outcome
import app.analytics.Result2.Complete
import app.analytics.Result2.Failed
import app.analytics.Result2.Idle
import app.analytics.Result2.Loading
import app.converters.Logger
import app.ui.UiHelper
import app.util.viewLifecycleScope
import app.username.ChangeUsernameFragment
import app.username.MainViewModel
import se.pelnoto.beer.R
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddByUsernameFragment : BaseFragment() {

    companion object {
        fun newInstance(): Fragment = AddByUsernameFragment()
    }

    /**
     * These views are bound in onViewCreated, and reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var usernameInput: TextInputEditText
    private lateinit var inputResult: TextView
    private lateinit var nameResult: TextView
    private lateinit var sendFriendRequestButton: Button
    private lateinit var setMyUsernameGroup: Group

    /**
     * Koin's viewModel() scopes this instance to the fragment, while sharedViewModel() returns the
     * activity's instance, so searchViewModel sees the same user state as other screens in that
     * activity.
     */
    private val viewModel: AddFriendViewModel by viewModel()
    private val searchViewModel: MainViewModel by sharedViewModel()

    override fun getSubtitle(context: Context): String {
        return getString(R.string.add_friend_username)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_by_username, container, false)
        return view
    }

    override fun onDestroy() {
        // Hides the soft keyboard opened by focusInputAndShowKeyboard when the fragment is
        // destroyed.
        Logger.hideKeyboard(activity)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Find views
        usernameInput = view.findViewById(R.id.add_by_username_username_input) as TextInputEditText
        inputResult = view.findViewById(R.id.add_by_username_search_result) as TextView
        nameResult = view.findViewById(R.id.add_by_username_match) as TextView
        setMyUsernameGroup = view.findViewById(R.id.add_by_username_set_my_username_group) as Group
        sendFriendRequestButton =
            view.findViewById(R.id.add_by_username_send_request) as Button

        // Initially disable the send friend request button
        sendFriendRequestButton.isEnabled = false

        // Clicking enabled send friend request button sends friend request
        sendFriendRequestButton.setOnClickListener(::onSendRequestClick)
        // Tapping the matched name does the same as the button; sendFriendRequest checks the state
        // itself, so a tap outside Complete only disables the button.
        nameResult.setOnClickListener(::onNameResultClick)

        // Clicking 'Set Username' button opens the change username screen
        view.findViewById<Button>(R.id.add_by_username_set_my_username)
            .setOnClickListener(::onSetUsernameClick)

        // Watch user flow for username changes - show the 'set username' view group only without a username
        searchViewModel.userFlow
            .onEach { user ->

                val hasUsername = user.username.isNullOrBlank().not()

                // isNullOrBlank treats a username of only spaces, such as "  ", as missing, so the
                // group stays visible for it.
                setMyUsernameGroup.visibility = if (hasUsername) View.GONE else View.VISIBLE
            }
            .launchIn(viewLifecycleScope)

        // Watch add friend view model
        viewModel.uiState
            .onEach {
                // Every branch sets the text, visibility and enabled state it uses, so nothing
                // from the previous state carries over. inputResult is hidden with GONE and takes
                // no space, while nameResult uses INVISIBLE and keeps its place in the layout.
                when (it) {

                    is Idle -> {
                        inputResult.text = ""
                        inputResult.visibility = View.GONE
                        sendFriendRequestButton.isEnabled = false

                        nameResult.text = ""
                        nameResult.visibility = View.INVISIBLE
                    }

                    is Loading -> {
                        inputResult.text = it.message
                        inputResult.setTextColorRes(requireContext(), android.R.color.white)
                        inputResult.visibility = View.VISIBLE

                        nameResult.text = ""
                        nameResult.visibility = View.INVISIBLE

                        sendFriendRequestButton.isEnabled = false
                    }

                    is Complete -> {
                        nameResult.text = it.data.name
                        nameResult.visibility = View.VISIBLE

                        inputResult.setText(R.string.add_friend_match_found)
                        inputResult.setTextColorRes(requireContext(), R.color.green_analogous)
                        inputResult.visibility = View.VISIBLE

                        // This is the only branch that enables the button, matching the Complete
                        // check in sendFriendRequest.
                        sendFriendRequestButton.isEnabled = true
                    }

                    is Failed -> {
                        nameResult.text = ""
                        nameResult.visibility = View.INVISIBLE

                        inputResult.text = it.message
                        inputResult.setTextColorRes(requireContext(), R.color.red_analogous_600)
                        inputResult.visibility = View.VISIBLE

                        sendFriendRequestButton.isEnabled = false
                    }
                }
            }
            .launchIn(viewLifecycleScope)

        // Adds text change listener to username input
        usernameInput.addTextChangedListener(object : TextWatcher {

            // Runs after every edit, including the programmatic setText("") after a successful
            // send, which starts a search for the empty query.
            override fun afterTextChanged(editable: Editable) {
                usernameInput.text?.let {

                    val usernameQuery = it.toString()
                    viewModel.searchUsername(usernameQuery)
                    // Puts the cursor after the last character; for the query "anna" the selection
                    // becomes index 4.
                    usernameInput.setSelection(usernameQuery.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // UNUSED
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // UNUSED
            }
        })

        // Delayed keyboard show
        usernameInput.postDelayed({ focusInputAndShowKeyboard() }, 300)
    }

    // Clicking on enabled send request button
    private fun onSendRequestClick(view: View) {
        sendFriendRequest()
    }

    // Clicking on matched name button
    private fun onNameResultClick(view: View) {
        sendFriendRequest()
    }

    // Clicking on set username button
    private fun onSetUsernameClick(view: View) {

        // Committing a transaction after the state is saved throws IllegalStateException, so the
        // click is ignored instead.
        if (parentFragmentManager.isStateSaved) return

        // replace together with addToBackStack lets the back button return to this screen from the
        // change username screen.
        parentFragmentManager.beginTransaction()
            .replace(
                R.id.content_main_fragment_container,
                ChangeUsernameFragment.newInstance(null)
            )
            .addToBackStack(null)
            .commit()
    }

    private fun focusInputAndShowKeyboard() {
        // This runs from the 300 ms postDelayed in onViewCreated and may fire after the fragment
        // has left the screen or is paused. In that case it does nothing, so no keyboard is shown
        // for a hidden view.
        if (isAdded && isResumed) {
            usernameInput.requestFocus()
            Logger.showKeyboard(activity, usernameInput)
        }
    }

    private fun sendFriendRequest() {
        // The button is disabled before the state check, so a second tap cannot start another
        // request while one is running. Only a later Complete emission turns it back on.
        sendFriendRequestButton.isEnabled = false

        // Reads the current value rather than collecting the flow, so the user sent to is the one
        // the latest search matched.
        val state = viewModel.uiState.value
        if (state is Complete) {

            val user = state.data

            Logger.hideKeyboard(activity)

            // viewLifecycleScope ties the request to the view, so a result arriving after the view
            // is destroyed does not touch the released views.
            viewLifecycleScope.launch {
                val result = viewModel.sendFriendRequest(user)
                // Any outcome other than Outcome.Success, whatever its type, shows the failure
                // snackbar with the matched user's name.
                when (result) {
                    is Outcome.Success -> {
                        UiHelper.showShortResSnackbar(
                            usernameInput,
                            R.string.add_friend_request_sent
                        )
                        // Clearing the field fires afterTextChanged, which calls searchUsername
                        // with an empty string to reset the search.
                        usernameInput.setText("")
                    }
                    else -> {
                        val content = getString(R.string.add_friend_add_contact_failed, user.name)
                        UiHelper.showShortSnackbar(usernameInput, content)
                    }
                }
            }
        }
    }
}
