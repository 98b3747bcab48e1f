/*
 * Builds the about screen: it inflates the layout, fills a container with twelve expandable FAQ
 * rows, wires text links and buttons to click handlers, and adds an options menu while the view is
 * resumed. Social and rate clicks are first logged through the injected analytics object, then
 * hand off to intent helpers in the same package that pick a store or build a view intent. The
 * menu can record an exception through crashlytics or send a test push, which either points the
 * user to notification settings or calls the shared view model and toasts the outcome.
 * Dependencies are resolved lazily, on first use.
 */
package app.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsEvents
import app.analytics.BaseFragment
import app.analytics.Outcome
import app.contact.ContactBottomSheet
import app.contact.LicensesDialogs
import app.ui.ToastHelper
import app.ui.UiHelper
import app.username.MainViewModel
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.androidx.viewmodel.ext.android.getActivityViewModel
import se.pelnoto.beer.R
import kotlin.LazyThreadSafetyMode

@OptIn(KoinInternalApi::class)
internal class AboutFragment : BaseFragment() {

    companion object {
        /**
         * ORed into each link's existing paintFlags, so flags already set on the view stay set.
         */
        private const val PAINT_UNDERLINE_FLAG = 8

        fun newInstance() = AboutFragment()
    }

    /**
     * SYNCHRONIZED lazy runs the Koin lookup at most once, even if two threads touch it first;
     * this lookup and the one below pass no qualifier and no parameters.
     */
    private val sharingViewModel: AnalyticsEvents by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<AnalyticsEvents>(AnalyticsEvents::class, null, null)
    }
    private val notifier: ToastHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<ToastHelper>(ToastHelper::class, null, null)
    }

    // Shared with the hosting activity.
    private val contactViewModel: MainViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // NONE skips locking, so the first read is expected on the main thread, where clicks and
        // the lifecycleScope coroutine here run.
        getActivityViewModel<MainViewModel>()
    }
    /**
     * Assigned in onViewCreated before the FAQ rows or the menu use it; the test push snackbar
     * also anchors to it.
     */
    private lateinit var faqContainer: ViewGroup

    override fun getSubtitle(context: Context): String = getString(R.string.about_title)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        faqContainer = view.findViewById(R.id.about_faq_container)
        // Clears any children the inflated layout declares, so the container holds only the rows
        // added below.
        faqContainer.removeAllViews()
        addFaqItems()

        // The version text is formatted into the string resource's placeholder.
        view.findViewById<TextView>(R.id.about_version).text =
            getString(R.string.profile_app_version, "7.0.7")

        view.findViewById<TextView>(R.id.about_facebook).apply {
            paintFlags = paintFlags or PAINT_UNDERLINE_FLAG
            setOnClickListener(::openFacebook)
        }

        view.findViewById<TextView>(R.id.about_instagram).apply {
            paintFlags = paintFlags or PAINT_UNDERLINE_FLAG
            setOnClickListener(::openInstagram)
        }

        view.findViewById<TextView>(R.id.about_twitter).apply {
            paintFlags = paintFlags or PAINT_UNDERLINE_FLAG
            setOnClickListener(::openTwitter)
        }

        view.findViewById<TextView>(R.id.about_third_party_libs).apply {
            paintFlags = paintFlags or PAINT_UNDERLINE_FLAG
            setOnClickListener(::openLicenses)
        }

        view.findViewById<TextView>(R.id.about_privacy_link).apply {
            paintFlags = paintFlags or PAINT_UNDERLINE_FLAG
            setOnClickListener(::openPrivacyPolicy)
        }

        // The contact sheet opens in OTHER mode on the parent fragment manager.
        view.findViewById<Button>(R.id.about_contact_bwm).setOnClickListener(::openContactBwm)
        view
            .findViewById<Button>(R.id.about_rate_in_play_store)
            .apply {
                // The store name follows the same Google Mobile Services check that openAppPage
                // uses to pick a store, so the label matches the store that opens.
                text = getString(
                    R.string.rate_app,
                    getString(if (UiHelper.isGmsAvailable(requireContext())) R.string.play_store else R.string.app_gallery)
                )
                setOnClickListener(::openRateApp)
            }
        // Runs on each view creation; each call registers a new provider tied to that view's
        // lifecycle.
        setupMenu()
    }

    private fun addFaqItems() {
        // List order is display order; each row is a new FaqItemView.
        listOf(
            createFaqItem(R.string.faq_drink_sub_glass_q, R.string.faq_drink_sub_glass_a),
            createFaqItem(R.string.faq_drink_types_q, R.string.faq_drink_types_a),
            createFaqItem(R.string.faq_location_q, R.string.faq_location_a),
            createFaqItem(R.string.faq_notification_q, R.string.faq_notification_a),
            createFaqItem(R.string.faq_chat_q, R.string.faq_chat_a),
            createFaqItem(R.string.faq_picture_q, R.string.faq_picture_a),
            createFaqItem(R.string.faq_location_time_q, R.string.faq_location_time_a),
            createFaqItem(R.string.faq_history_q, R.string.faq_history_a),
            createFaqItem(R.string.faq_multiple_drinks_q, R.string.faq_multiple_drinks_a),
            createFaqItem(R.string.faq_non_alcohol_q, R.string.faq_non_alcohol_a),
            createFaqItem(R.string.faq_facebook_q, R.string.faq_facebook_a),
            createFaqItem(R.string.faq_features_q, R.string.faq_features_a)
        ).forEach(faqContainer::addView)
    }

    /**
     * requireContext throws if the fragment is not attached, so this is only called from
     * onViewCreated.
     */
    private fun createFaqItem(questionRes: Int, answerRes: Int): FaqItemView =
        FaqItemView(requireContext(), getString(questionRes), getString(answerRes))

    /**
     * Bound to viewLifecycleOwner at RESUMED: the items appear when the view resumes and are
     * removed when it drops below that state or is destroyed, so providers do not pile up across
     * view recreations.
     */
    private fun setupMenu() {
        (requireActivity() as MenuHost).addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.menu_about, menu)
                }

                override fun onPrepareMenu(menu: Menu) {}

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    // Returning true consumes the selection; false leaves the item for other menu
                    // handlers.
                    return when (menuItem.itemId) {
                        R.id.menu_soft_crash -> {
                            crashlytics.recordException(RuntimeException("User triggered crash"))
                            notifier.showCenteredToast(requireContext(), "Logs sent to server")
                            true
                        }
                        R.id.menu_test_push -> {
                            // With notifications blocked, no request is sent; an indefinite
                            // snackbar offers a shortcut to the app's notification settings
                            // instead.
                            if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                                Snackbar
                                    .make(faqContainer, "You have blocked notifications from this app", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Open settings") {
                                        val intent =
                                            Intent().apply {
                                                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                                // The settings screen is chosen by the package name
                                                // passed in this extra.
                                                putExtra(Settings.EXTRA_APP_PACKAGE, "com.example.drinks")
                                            }
                                        startActivity(intent)
                                    }.show()
                            } else {
                                contactBwmServer()
                            }
                            true
                        }

                        else -> false
                    }
                }
            },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    private fun contactBwmServer() =
        lifecycleScope.launch {
            val result = contactViewModel.sendTestMessage()
            // A result that is neither Success nor Failure shows no toast.
            if (result is Outcome.Success) {
                notifier.showCenteredToast(requireContext(), "BWM server contact success")
            }
            if (result is Outcome.Failure) {
                notifier.showCenteredToast(requireContext(), "BWM server contact fail")
            }
        }

    private fun openPrivacyPolicy(view: View) {
        startActivity(viewUrlIntent(getString(R.string.app_privacy)))
    }

    private fun openContactBwm(@Suppress("UNUSED_PARAMETER") view: View) {
        ContactBottomSheet.createContactSheet(ContactBottomSheet.ContactMode.OTHER).show(parentFragmentManager, "ContactBwmFragment")
    }

    private fun openRateApp(view: View) {
        // The event is logged before leaving the app, so it is recorded even if the store cannot
        // be opened.
        sharingViewModel.logRateAppStore()

        // Uses the clicked view's context for the store intent and its web fallback.
        view.context.let(::openAppPage)
    }

    private fun openFacebook(@Suppress("UNUSED_PARAMETER") view: View) {
        sharingViewModel.logLinkClicked(AnalyticsEvents.SocialLink.FACEBOOK)

        startActivity(viewUrlIntent("https://www.facebook.com/exampleprofile"))
    }

    private fun openInstagram(@Suppress("UNUSED_PARAMETER") view: View) {
        sharingViewModel.logLinkClicked(AnalyticsEvents.SocialLink.INSTAGRAM)

        startActivity(viewUrlIntent("https://www.instagram.com/exampleprofile/"))
    }

    private fun openTwitter(@Suppress("UNUSED_PARAMETER") view: View) {
        sharingViewModel.logLinkClicked(AnalyticsEvents.SocialLink.TWITTER)

        startActivity(viewUrlIntent("https://twitter.com/exampleprofile"))
    }

    private fun openLicenses(@Suppress("UNUSED_PARAMETER") view: View) {
        // Showing a dialog after state is saved throws IllegalStateException, so the click does
        // nothing then; the check reads the parent manager's state, while the dialog goes on the
        // activity's manager.
        if (!parentFragmentManager.isStateSaved) {
            requireActivity().supportFragmentManager.let { manager ->
                (manager.findFragmentByTag("LicensesDialogFragment") as DialogFragment?)?.let { dialog ->
                    if (!dialog.isVisible) {
                        // A dialog that exists but is not visible is replaced by a new one under
                        // the same tag; a visible one is left alone, and with none found, one is
                        // created.
                        LicensesDialogs.create().show(manager, "LicensesDialogFragment")
                    }
                } ?: LicensesDialogs.create().show(manager, "LicensesDialogFragment")
            }
        }
    }
}
