/*
 * Builds the settings screen from a preferences XML resource, wires the logout, language,
 * unit-system and delete-account entries to handlers, and removes three notification entries from
 * the screen. Deleting an account takes two steps: a click shows a confirmation dialog in
 * childFragmentManager that carries KEY_REQUEST_DELETE_ACCOUNT, and a fragment result under that
 * key with "success" true starts the deletion. Logout and deletion call the activity-scoped
 * MainViewModel inside coroutines and report progress through snackbars. Language and unit changes
 * are logged through settingsStore after a short delay, and a language change also recreates the
 * activity.
 */
package app.contact

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.analytics.AnalyticsEvents
import app.analytics.Outcome.Failure
import app.analytics.Outcome.Success
import app.converters.LanguageOption
import app.converters.UnitSystem
import app.converters.logDebug
import app.ui.UiHelper
import app.username.MainViewModel
import app.util.viewLifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import se.pelnoto.beer.R

class SettingsFragment : PreferenceFragmentCompat() {
    private val settingsStore: AnalyticsEvents by inject()

    /**
     * Scoped to the host activity, so this fragment shares the instance with the activity and any
     * other fragment that uses it there.
     */
    private val accountViewModel: MainViewModel by activityViewModel()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.settings_title)

        // Registered before any dialog can be shown, and bound to this fragment's lifecycle, so
        // results arrive only while the fragment is at least started.
        childFragmentManager.setFragmentResultListener(
            KEY_REQUEST_DELETE_ACCOUNT,
            this,
            ::onDeleteAccountResult
        )

        addPreferencesFromResource(R.xml.preferences)

        this.findPreference<Preference>(getString(R.string.prefs_key_logout))
            ?.setOnPreferenceClickListener(::onLogoutClicked)

        this.findPreference<ListPreference>(getString(R.string.prefs_key_language))
            ?.setOnPreferenceChangeListener(::onLanguageChanged)

        this.findPreference<ListPreference>(getString(R.string.prefs_key_unit_system))
            ?.setOnPreferenceChangeListener(::onUnitSystemChanged)

        this.findPreference<Preference>(getString(R.string.prefs_key_delete_account))
            ?.setOnPreferenceClickListener(::showDeleteAccountDialog)

        // The !! throws a NullPointerException if preferences.xml lacks any of these three keys.
        preferenceScreen.removePreference(this.findPreference<Preference>(getString(R.string.prefs_key_notification_sound))!!)

        preferenceScreen.removePreference(this.findPreference<Preference>(getString(R.string.prefs_key_notification_system_sound))!!)

        preferenceScreen.removePreference(this.findPreference<Preference>(getString(R.string.prefs_key_notification_vibrate))!!)
    }

    private fun deleteAccount() = lifecycleScope.launch {
        logDebug("About to delete account")
        UiHelper.showShortSnackbar(requireView(),
            getString(R.string.settings_deleting_account)
        )

        // The coroutine suspends here, and the outcome decides which snackbar replaces the
        // progress one.
        when (val outcome = accountViewModel.deleteAccount()) {
            is Success -> {
                logDebug("Deleted account successfully")
                UiHelper.showShortSnackbar(requireView(),
                    getString(R.string.settings_deleting_account_success)
                )
            }
            is Failure -> {
                // The outcome's string form goes on a new line after the localized failure text.
                val message =
                    "${
                        getString(
                            R.string.settings_deleting_account_failed
                        )
                    }:\n$outcome"
                UiHelper.showShortSnackbar(requireView(), message)
            }
        }
    }

    private fun logout() = lifecycleScope.launch {
        logDebug("About to logout")
        UiHelper.showShortSnackbar(requireView(), getString(R.string.settings_logging_out))

        val outcome = accountViewModel.logout()

        // On success no further snackbar is shown beyond the "logging out" one.
        if (outcome is Failure) {
            val message =
                "${getString(R.string.settings_logging_out_failed)}:\n$outcome"
            UiHelper.showShortSnackbar(requireView(), message)
        }
    }

    private fun onDeleteAccountResult(requestKey: String, resultBundle: Bundle) {
        // getBoolean returns false when the key is missing, so only an explicit true starts
        // deletion.
        if (resultBundle.getBoolean("success")) {
            deleteAccount()
        }
    }

    private fun onLogoutClicked(it: Preference): Boolean {
        logout()
        // Returning true marks the click as handled.
        return true
    }

    private fun onLanguageChanged(preference: Preference, value: Any): Boolean {
        // Brief delay before logging the choice and recreating the activity.
        viewLifecycleScope.launch {
            delay(200)
            settingsStore.logLanguageOverride(LanguageOption.fromPrefsValue(value.toString()))
            activity?.recreate()
        }
        // Returning true lets the ListPreference save the new value at once; the coroutine above
        // runs later.
        return true
    }

    private fun onUnitSystemChanged(preference: Preference, value: Any): Boolean {
        // Same delayed flow as a language change, but the activity is not recreated.
        viewLifecycleScope.launch {
            delay(200)
            settingsStore.logUnitSystem(UnitSystem.fromPrefsValue(value.toString()))
        }
        return true
    }

    private fun showDeleteAccountDialog(it: Preference): Boolean {
        val data = Bundle().apply {
            putString(
                "title",
                getString(R.string.settings_delete_account_dialog_title)
            )
            putString(
                "body",
                getString(R.string.settings_delete_account_dialog_body)
            )
            putString(
                "button_negative",
                getString(R.string.action_cancel)
            )
            putString(
                "button_positive",
                getString(R.string.action_delete_account)
            )
            // Matches the key the result listener is registered under in onCreatePreferences, so
            // the dialog's answer can reach onDeleteAccountResult.
            putString("request_key", KEY_REQUEST_DELETE_ACCOUNT)
        }
        AlertDialogFragment.newInstance(data)
            .show(childFragmentManager, "delete_tag")
        return true
    }

    companion object {
        private const val KEY_REQUEST_DELETE_ACCOUNT = "SettingsFragment.delete_account"
    }
}
