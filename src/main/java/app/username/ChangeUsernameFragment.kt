/*
 * Lets the user edit the username passed in the fragment arguments, checks it live and saves it
 * through UsernameViewModel. onCreate reads the starting name. onViewCreated binds the views,
 * fills the field and watches usernameState to show inline feedback and enable or disable saving;
 * it also sends every edit to onUsernameChanged. The save button runs saveUsername, which closes
 * the screen at once if the name is unchanged, otherwise follows updateUsername's results with
 * snackbars. The lateinit views are set in onViewCreated, which must run before saveUsername or
 * any flow callback uses them.
 */
package app.username

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.converters.Logger
import app.ui.UiHelper
import app.util.viewLifecycleScope
import app.viewmodel.ViewModelHelper
import se.pelnoto.beer.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import app.analytics.BaseFragment
import app.analytics.Result2

@OptIn(KoinInternalApi::class)
class ChangeUsernameFragment : BaseFragment() {

    /**
     * Built on first access without locking, so it must only be touched from the main thread; it
     * lives in this fragment's viewModelStore and is resolved through the Koin scope.
     */
    private val viewModel: UsernameViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelHelper.createViewModel(
            UsernameViewModel::class,
            viewModelStore,
            extras = defaultViewModelCreationExtras,
            scope = getKoinScope()
        )
    }
    /**
     * Kept so each new save result can dismiss the snackbar shown before it.
     */
    private var snackbar: Snackbar? = null
    /**
     * The name the screen opened with, or "" when the argument is missing; edits and saves are
     * compared against it.
     */
    private var username: String = ""
    private lateinit var input: TextInputEditText
    private lateinit var inputResult: TextView
    private lateinit var saveButton: Button

    private fun saveUsername() {
        // Disabled at once so a second tap cannot send a duplicate request; only a Failed save
        // result or a usernameState emission enables it again.
        saveButton.isEnabled = false
        // Whitespace-only input becomes null, so "   " is never sent as a name.
        val newUsername = input.text?.toString()?.let {
            if (it.isBlank()) {
                null
            } else {
                it
            }
        }
        Logger.hideKeyboard(activity)
        // The comparison ignores case, so changing "Bob" to "bob" counts as unchanged and closes
        // the screen without saving.
        if (username.equals(newUsername, true)) {
            // The pop is posted to the view's message queue rather than run inside the click
            // callback.
            input.post {
                parentFragmentManager.popBackStack()
            }
            return
        }
        // The view model takes a String: a blank name goes as "", which the backend refuses.
        viewModel.updateUsername(newUsername).onEach {
            snackbar?.dismiss()
            if (it is Result2.Complete) {
                snackbar = UiHelper.showShortResSnackbar(input, R.string.username_updated)
                // Keeps the success message visible for 500 ms before leaving; the flow runs in
                // the view's lifecycle scope, so it is cancelled if the view is destroyed during
                // the wait.
                delay(500)
                // After the delay the fragment may have left its manager, and
                // parentFragmentManager then throws, so any exception is swallowed.
                runCatching { parentFragmentManager.popBackStack() }
            } else if (it is Result2.Loading) {
                snackbar = UiHelper.showIndefiniteSnackbar(input, it.message)
            } else if (it is Result2.Failed) {
                saveButton.isEnabled = true
                snackbar = UiHelper.showShortSnackbar(input, it.message)
            }
        }.launchIn(viewLifecycleScope)
    }

    override fun getSubtitle(context: Context) = getString(R.string.change_username_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        username = arguments?.getString(ARG_USERNAME, null) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_change_username, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        input = view.findViewById<TextInputEditText>(R.id.change_username_input)
        inputResult = view.findViewById<TextView>(R.id.change_username_input_result)
        saveButton = view.findViewById<Button>(R.id.change_username_save)
        // The text is set before the watcher is added, so this prefill does not reach
        // onUsernameChanged; selecting it lets the first keystroke replace the whole name.
        input.setText(username)
        input.selectAll()
        saveButton.setOnClickListener {
            saveUsername()
        }
        // Loading and Failed disable saving, while Complete and Idle enable it; this can undo the
        // disabling done in saveUsername.
        viewModel.usernameState.onEach {
            if (it is Result2.Loading) {
                inputResult.text = it.message
                TextViewColors.setTextColorRes(inputResult, requireContext(), android.R.color.white)
                inputResult.visibility = View.VISIBLE
                saveButton.isEnabled = false
            } else if (it is Result2.Complete) {
                inputResult.text = it.message
                TextViewColors.setTextColorRes(inputResult, requireContext(), R.color.green_analogous)
                inputResult.visibility = View.VISIBLE
                saveButton.isEnabled = true
            } else if (it is Result2.Failed) {
                inputResult.text = it.message
                TextViewColors.setTextColorRes(inputResult, requireContext(), R.color.red_analogous_600)
                inputResult.visibility = View.VISIBLE
                saveButton.isEnabled = false
            } else if (it is Result2.Idle) {
                inputResult.text = ""
                inputResult.visibility = View.GONE
                saveButton.isEnabled = true
            }
        }.launchIn(viewLifecycleScope)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Sends the original name with the current text so the view model can check the
                // edit against it.
                viewModel.onUsernameChanged(username, input.text?.toString() ?: "")
                // Moves the cursor to the end after each edit, which also clears the initial full
                // selection.
                input.setSelection(input.text?.length ?: 0)
            }
        })
        // Waits until the fragment is resumed, then pauses 300 ms before focusing the field and
        // opening the keyboard.
        lifecycleScope.launchWhenResumed {
            delay(300)
            input.requestFocus()
            Logger.showKeyboard(activity, input)
        }
    }

    override fun onDestroy() {
        Logger.hideKeyboard(activity)
        super.onDestroy()
    }

    companion object {
        const val ARG_USERNAME = "username"

        /**
         * A null name is stored as is, and onCreate turns it into "".
         */
        fun newInstance(currentUsername: String?): Fragment {
            val fragment = ChangeUsernameFragment()
            val args = Bundle()
            args.putString(ARG_USERNAME, currentUsername)
            fragment.arguments = args
            return fragment
        }
    }
}
