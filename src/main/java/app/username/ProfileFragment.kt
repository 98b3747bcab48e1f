/*
 * Shows the user's profile screen: username, account email, nickname, last check-in time, a QR
 * image and a five-step drink duration slider. Each emission of the activity-shared
 * MainViewModel's userFlow is rendered by bindProfile while the view exists. Edits go out through
 * the view model (setUserName, stopDrinking) or into PreferenceStore.remoteToken from the slider.
 * A nickname comes back from a child dialog as a fragment result keyed "UserFragment.change_name".
 * Views can be reached only between onCreateView and onDestroyView, and the preference listener is
 * active only between onResume and onPause.
 */
package app.username

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import account.UserRepository
import app.analytics.AnalyticsEvents
import app.analytics.BaseFragment
import app.analytics.Outcome
import app.binding.UserBinding
import app.contact.ChangeNameDialogFragment
import app.contact.SettingsFragment
import app.converters.PreferenceStore
import app.ui.UiHelper
import app.user.User
import app.util.formatRelativeDay
import app.util.halfShortestSide
import app.util.viewLifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import se.pelnoto.beer.R

/**
 * Acts as its own preference listener, so the same instance is passed to registerListener and
 * unregisterListener.
 */
class ProfileFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    companion object {
        fun newInstance(): Fragment = ProfileFragment()
    }

    override fun getSubtitle(context: Context) = getString(R.string.profile_title)

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no reference to a
     * destroyed view tree.
     */
    private var _binding: UserBinding? = null

    private val prefs by inject<PreferenceStore>()
    private val durationRepository by inject<AnalyticsEvents>()

    private val userRepository by inject<UserRepository>()

    // Shared with the hosting activity.
    private val viewModel by activityViewModel<MainViewModel>()
    /**
     * Throws if read before onCreateView or after onDestroyView, so listeners and coroutines that
     * use it must only run while the view is alive.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment.
        _binding = UserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume, so preference changes made while the fragment is paused are never
        // logged here.
        prefs.unregisterListener(this)
    }

    override fun onResume() {
        super.onResume()
        prefs.registerListener(this)
    }

    private fun setupMenu() {
        // Bound to viewLifecycleOwner at RESUMED, so the item shows only while the view is resumed
        // and is removed with the view; a recreated view adds a fresh provider.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onMenuItemSelected(item: MenuItem): Boolean {
                if (item.itemId == R.id.menu_settings) {
                    // Committing a transaction after state is saved throws, so the click is
                    // consumed without navigating.
                    if (parentFragmentManager.isStateSaved) {
                        return true
                    }

                    // Reuses a SettingsFragment already registered under the tag instead of
                    // creating a second one.
                    val settingsFragment = parentFragmentManager.findFragmentByTag("SettingsFragment") ?: SettingsFragment()
                    parentFragmentManager
                        .beginTransaction()
                        .apply {
                            setCustomAnimations(R.anim.enter_slide, R.anim.exit_slide, R.anim.pop_enter_slide, R.anim.pop_exit_slide)
                            replace(R.id.content_main_fragment_container, settingsFragment, "SettingsFragment")
                            addToBackStack(null)
                            commit()
                        }

                    return true
                }
                // Returning false leaves other menu items to other providers or the activity.
                return false
            }

            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_profile, menu)
            }

            override fun onPrepareMenu(menu: Menu) {
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    // Reports the drinking duration whenever its preference changes.
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            // Only the remoteTokenKey key is handled; a null key or any other key does nothing.
            // The current value is parsed with toInt before logging.
            prefs.remoteTokenKey -> durationRepository.logDrinkingDuration(prefs.remoteToken.toInt())
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listens on childFragmentManager because the name dialog is shown there with this same
        // request key. A result is applied only when "success" is true and "name" is non-null and
        // not blank.
        childFragmentManager.setFragmentResultListener("UserFragment.change_name", this) { _: String, bundle: Bundle ->
            if (bundle.getBoolean("success")) {
                bundle.getString("name")?.let {
                    if (it.isNotBlank()) {
                        updateFriendlyName(it)
                    }
                }
            }
        }

        // Used as the QR view's minimum width and height so the image keeps a square floor
        // whatever its bitmap size.
        val minLength = requireActivity().halfShortestSide()
        binding.myInfoImageQr.minimumWidth = minLength
        binding.myInfoImageQr.minimumHeight = minLength

        setupDrinkDurationSlider()
        // Joins the two strings with a single space between them.
        view.findViewById<TextView>(R.id.my_info_nickname_help).text = "${getString(R.string.profile_change_name_friendly_name_body)} ${getString(R.string.profile_change_nickname)}"
        view.findViewById<View>(R.id.my_info_username_change).setOnClickListener {
            // Same guard as the settings menu: no transaction is started once state is saved.
            if (parentFragmentManager.isStateSaved) {
                return@setOnClickListener
            }

            // A new username screen opens only when nothing is found under this tag.
            val currentPrefix = parentFragmentManager.findFragmentByTag("ChangeUsernameFragment")
            if (currentPrefix == null) {
                // Seeds the screen with the username the flow holds at click time, which may be
                // null.
                val dialogFragment = ChangeUsernameFragment.newInstance(viewModel.userFlow.value.username)
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(R.anim.enter_slide, R.anim.exit_slide, R.anim.pop_enter_slide, R.anim.pop_exit_slide)
                    replace(R.id.content_main_fragment_container, dialogFragment)
                    addToBackStack(null)
                    commit()
                }
            }
        }
        view.findViewById<View>(R.id.my_info_nickname_change).setOnClickListener {
            // The hint comes from the flow's name, while the prefilled text comes from the
            // repository's user; each falls back to "" when null.
            val hint = viewModel.userFlow.value.name.orEmpty()
            val initialText = userRepository.user?.displayName.orEmpty()
            // Prevents stacking a second dialog when the button is tapped again while one is
            // showing.
            if (childFragmentManager.findFragmentByTag("ChangeNameDialogFragment") == null) {
                val title = getString(R.string.profile_change_friendly_name_title)
                val subtitle = getString(R.string.profile_change_name_friendly_name_body)
                val cancel = getString(R.string.action_cancel)
                ChangeNameDialogFragment.newInstance("UserFragment.change_name", title, subtitle, initialText, hint, null, cancel).show(childFragmentManager, "ChangeNameDialogFragment")
            }
        }
        view.findViewById<View>(R.id.my_info_stop_drinking).setOnClickListener {
            handleStopDrinking()
        }

        // Collected in viewLifecycleScope, so collection ends with the view and starts again for
        // each new view.
        viewModel.userFlow
            .onEach { profile ->
                bindProfile(profile)
            }.launchIn(viewLifecycleScope)

        // Runs after the view exists, because the menu provider needs viewLifecycleOwner.
        setupMenu()
    }

    private fun handleStopDrinking() {
        // stopDrinking is called only when the current profile reports a pending drink end;
        // otherwise a long snackbar explains why nothing happened.
        if (viewModel.userFlow.value.isDrinkEndPending()) {
            stopDrinking()
        } else {
            val message = R.string.settings_not_currently_drinking
            Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Launched in the view's scope, so if the view is destroyed before the call returns, the
     * snackbar step is cancelled.
     */
    private fun stopDrinking() = viewLifecycleScope.launch {
        when (val result = viewModel.stopDrinking()) {
            is Outcome.Success -> {
                @Suppress("UNUSED_VARIABLE")
                val profile = result.data
                UiHelper.instance.showShortResSnackbar(requireView(), R.string.settings_stopped_drinking_success)
            }
            is Outcome.Failure -> {
                UiHelper.instance.showShortResSnackbar(requireView(), R.string.error_generic_error)
            }
        }
    }

    private fun bindProfile(profile: User) {
        with(binding) {
            // A null or blank username hides the prefix; a null one also shows the "not set" text,
            // while a blank one is shown as is.
            myInfoUsernamePrefix.visibility = if (profile.username.isNullOrBlank()) View.GONE else View.VISIBLE
            myInfoUsername.text = profile.username ?: getString(R.string.bwm_not_set)
            myInfoAccount.text = profile.email
            myInfoNickname.text = profile.name
            // With no start time, the text is set to null and the view shows nothing.
            myInfoLastCheckin.text = profile.drinkTimeStart?.let { it.formatRelativeDay(requireContext(), true) }
            // A new generation is launched for each profile emission; a null bitmap leaves the
            // previous image in place.
            viewLifecycleScope
                .launch {
                    viewModel.generateQrCode(profile.id, 100)?.let {
                        myInfoImageQr.setImageBitmap(it)
                    }
                }
            myInfoImageQr.requestLayout()
        }
    }

    private fun updateFriendlyName(nick: String) = viewLifecycleScope.launch {
        // Returns without doing anything if the fragment is no longer attached to an
        // AppCompatActivity.
        val a = (activity as AppCompatActivity?) ?: return@launch

        val oldNick = a.supportActionBar?.title
        // The action bar title changes before the save completes and is restored to oldNick if the
        // save fails.
        a.supportActionBar?.title = nick
        when (val result = viewModel.setUserName(nick)) {
            is Outcome.Success -> {
                @Suppress("UNUSED_VARIABLE")
                val user = result.data
                UiHelper.instance.showShortResSnackbar(binding.myInfoAccount, R.string.main_nickname_updated)
            }
            is Outcome.Failure -> {
                a.supportActionBar?.title = oldNick
                UiHelper.instance.showShortResSnackbar(binding.myInfoAccount, R.string.main_nickname_update_failed)
            }
        }
    }

    private fun setupDrinkDurationSlider() {
        // The stored constant string is turned into a slider position from 1 to 5 and a label.
        val currentDurationValue = prefs.remoteToken

        var progress: Int
        val duration: String
        when (currentDurationValue) {
            getString(R.string.prefs_constant_drink_duration_15_min) -> {
                duration = getString(R.string.settings_prefs_entry_duration_15_min)
                progress = 1
            }

            getString(R.string.prefs_constant_drink_duration_30_min) -> {
                duration = getString(R.string.settings_prefs_entry_duration_30_min)
                progress = 2
            }

            getString(R.string.prefs_constant_drink_duration_1_hour) -> {
                duration = getString(R.string.settings_prefs_entry_duration_1_hour)
                progress = 3
            }

            getString(R.string.prefs_constant_drink_duration_2_hours) -> {
                duration = getString(R.string.settings_prefs_entry_duration_2_hour)
                progress = 4
            }

            getString(R.string.prefs_constant_drink_duration_4_hours) -> {
                duration = getString(R.string.settings_prefs_entry_duration_4_hour)
                progress = 5
            }

            else -> {
                // An unset or unknown value shows the 2-hour label at position 4 and writes
                // nothing back.
                duration = getString(R.string.settings_prefs_entry_duration_2_hour)
                progress = 4
            }
        }

        with(binding.myInfoDrinkingTime) {
            incrementProgressBy(1)
            // The bar spans 0..5, but only positions 1..5 match stored values.
            max = 5
            setProgress(progress)
        }

        binding.myInfoDrinkingTimeValue.text = duration

        // Only user drags are handled: the setProgress(current) call below reaches this listener
        // with fromUser false and is ignored.
        binding.myInfoDrinkingTime.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(drinkSeekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val current: Int
                    val value: String
                    val friendly: String
                    when (progress) {
                        // Position 0 has no duration of its own. It is treated as 15 minutes and
                        // the thumb is moved back to 1, so dragging to 0 stores the 15-minute
                        // constant.
                        0, 1 -> {
                            current = 1
                            value = getString(R.string.settings_prefs_entry_duration_15_min)
                            friendly = getString(R.string.prefs_constant_drink_duration_15_min)
                        }

                        2 -> {
                            current = 2
                            value = getString(R.string.settings_prefs_entry_duration_30_min)
                            friendly = getString(R.string.prefs_constant_drink_duration_30_min)
                        }

                        3 -> {
                            current = 3
                            value = getString(R.string.settings_prefs_entry_duration_1_hour)
                            friendly = getString(R.string.prefs_constant_drink_duration_1_hour)
                        }

                        4 -> {
                            current = 4
                            value = getString(R.string.settings_prefs_entry_duration_2_hour)
                            friendly = getString(R.string.prefs_constant_drink_duration_2_hours)
                        }

                        5 -> {
                            current = 5
                            value = getString(R.string.settings_prefs_entry_duration_4_hour)
                            friendly = getString(R.string.prefs_constant_drink_duration_4_hours)
                        }

                        else -> {
                            current = 3
                            value = getString(R.string.settings_prefs_entry_duration_2_hour)
                            friendly = getString(R.string.prefs_constant_drink_duration_2_hours)

                            // Any position outside 0..5 is recorded as an exception after the
                            // fallback values are chosen.
                            crashlytics.recordException(RuntimeException("Failed set drink time correctly, progress:$progress"))
                        }
                    }

                    // Stores the constant, not the label. If the store reports this under
                    // remoteTokenKey while the fragment is resumed, onSharedPreferenceChanged logs
                    // it.
                    prefs.remoteToken = friendly
                    drinkSeekBar.setProgress(current)

                    binding.myInfoDrinkingTimeValue.text = value
                }
            }

            override fun onStartTrackingTouch(drinkSeekBar: SeekBar) {}
            override fun onStopTrackingTouch(drinkSeekBar: SeekBar) {}
        })
    }
}
