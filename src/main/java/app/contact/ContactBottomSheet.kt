/*
 * Shows a bottom sheet of contact options and turns a tap into an outgoing email intent or a chat
 * link. A factory stores the chosen mode in the fragment arguments, onCreate reads it back, and
 * onViewCreated uses it to hide the buttons that mode doesn't offer. Each tap logs the contact
 * method through the analytics service, starts an activity and dismisses the sheet. Email taps go
 * through sendContactEmail, which picks subject and body by path and may append a report from
 * buildDebugInfo. The services it uses come lazily from the Koin scope.
 */
package app.contact

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import androidx.core.location.LocationManagerCompat
import account.UserRepository
import app.analytics.AnalyticsEvents
import app.converters.Logger
import app.converters.PreferenceStore
import app.username.BeerSessionManager
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.hms.api.HuaweiApiAvailability
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import se.pelnoto.beer.R

/**
 * The opt-in covers the Koin scope lookups made by the lazy service fields below.
 */
@OptIn(KoinInternalApi::class)
class ContactBottomSheet : BottomSheetDialogFragment() {

    companion object {

        /**
         * Stores the mode under the "mode" argument key; arguments survive fragment re-creation,
         * so onCreate can read it back after a restore.
         */
        fun createContactSheet(mode: ContactMode): BottomSheetDialogFragment {
            val sheet = ContactBottomSheet()
            val bundle = Bundle()
            bundle.putSerializable("mode", mode)
            sheet.arguments = bundle
            return sheet
        }

    }

    /**
     * SIGN_IN shows sign-up help, chat and the spam hint; OTHER, like a missing mode, shows the
     * feature, issue, business and chat buttons.
     */
    enum class ContactMode {
        SIGN_IN, OTHER
    }

    /**
     * Each service is resolved from the Koin scope on first access and then cached; SYNCHRONIZED
     * makes concurrent first reads resolve it only once. The getters further down unwrap these.
     */
    private val userLazy: Lazy<UserRepository> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get(UserRepository::class, null, null)
    }

    private val trackerLazy: Lazy<AnalyticsEvents> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get(AnalyticsEvents::class, null, null)
    }

    private val pushStateLazy: Lazy<PreferenceStore> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get(PreferenceStore::class, null, null)
    }

    private val pushServiceLazy: Lazy<BeerSessionManager> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get(BeerSessionManager::class, null, null)
    }

    /**
     * Null until onCreate runs, and stays null if no mode argument was passed, in which case
     * onViewCreated treats it like OTHER.
     */
    private var mode: ContactMode? = null

    /**
     * Builds the plain-text report put in support emails. Without details it holds the user's
     * email (or a no-user line), the app version and the SDK level. With details it adds sign-in
     * providers, location permissions and settings, the state of each location provider,
     * notification status, the last push, the push token, the device model, and Play services and
     * HMS availability.
     */
    private fun buildDebugInfo(includeDetails: Boolean): String {
        // Returns a fixed placeholder when the fragment isn't attached, because the permission and
        // service checks below need a Context.
        val context = getContext() ?: return "no context"
        val sb = StringBuilder()
        sb.append("\n\n")
            .append("*** User details ***")
            .append("\n\n")

        // The let block never yields null, so the elvis branch runs only when there is no user,
        // and then all user and push sections are skipped.
        val user = userRepository.user
        user?.let {
            sb.append("email: ")
                    .append(it.email)
                    .append('\n')
            if (includeDetails) {
                sb.append("\n** Provider info **")
                for (info in it.providerData) {
                    sb.append('\n')
                            .append("provider: " + info.providerId + ", ")
                            .append("verified: " + info.isEmailVerified + ", ")
                            .append("email: " + info.email)
                            .append('\n')
                }

                sb.append('\n')
                        .append("App location permission granted, ")
                        .append("ACCESS_FINE_LOCATION: ")
                        .append(Logger.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION"))
                        .append(", ACCESS_COARSE_LOCATION: ")
                        .append(Logger.isPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION"))
                        .append(", User refused system location settings: ")
                        .append(pushState.hasRefusedLocationSettings())
                        .append('\n')
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                sb.append("Device location enabled: ")
                        .append(LocationManagerCompat.isLocationEnabled(locationManager))
                        .append('\n')

                val providers = locationManager.getAllProviders()
                for (provider in providers) {
                    sb.append(provider + ", enabled " + locationManager.isProviderEnabled(provider))
                            .append('\n')
                }
                val lastPush = pushState.debugLastPush ?: ""
                sb.append("Are notifications enabled: ")
                        .append(NotificationManagerCompat.from(context).areNotificationsEnabled())
                        .append('\n')
                // Only a non-empty value is parsed: "sender;1000" splits into "sender" and "1000",
                // giving a DateTime 1000 ms after the epoch; dropLastWhile removes trailing empty
                // pieces, as in "sender;1000;".
                if (lastPush.length > 0) {
                    // Stored as "<sender>;<epoch millis>"
                    val fields = lastPush.split(";".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    sb.append("Last push received from: " + fields[0] + " at: ")
                    // The trim drops spaces and control characters at both ends before toLong
                    // parses the number.
                    val `when` = fields[1].trim { it <= ' ' }.toLong()
                    sb.append(DateTime(`when`))
                            .append('\n')
                }
                sb.append("push token: " + pushService.user.pushId)
                        .append('\n')
            }
        } ?: sb.append("  No firebase user")
                .append('\n')

        if (includeDetails) {
            sb.append("** Device info **")
                    .append('\n')
                    .append("Device: " + Build.DEVICE + ", ")
                    .append("Brand: " + Build.BRAND + ", ")
                    .append("Manufacturer: " + Build.MANUFACTURER + ", ")
                    .append("Model: " + Build.MODEL)
                    .append('\n')
            // getErrorString turns the availability status code into readable text; the version
            // appended is the client library's constant, not the version installed on the device.
            val api = GoogleApiAvailability.getInstance()
            val errorCode = api.isGooglePlayServicesAvailable(context)
            val error = api.getErrorString(errorCode)
            sb.append("GoogleApiAvailability: $error, version: ")
                    .append(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)
                    .append('\n')
            val huaweiApi = HuaweiApiAvailability.getInstance()
            val hmsError = huaweiApi.isHuaweiMobileServicesAvailable(context)
            val hmsErrorText = huaweiApi.getErrorString(hmsError)
            sb.append("HmsCoreAvailable: $hmsErrorText, " +
                    "version: " + HuaweiApiAvailability.getServicesVersionCode())
                    .append('\n')
        }

        // Appended in both modes, so even the short report carries the app version and the Android
        // SDK level.
        sb.append("App version: 7.0.7, ")
                .append("Android version: " + Build.VERSION.SDK_INT)
                .append('\n')
                .append("*** End of user details ***")
                .append('\n')

        return sb.toString()
    }

    private val pushState: PreferenceStore
        get() {
            return pushStateLazy.value
        }

    private val userRepository: UserRepository
        get() {
            return userLazy.value
        }

    private val tracker: AnalyticsEvents
        get() {
            return trackerLazy.value
        }

    private val pushService: BeerSessionManager
        get() {
            return pushServiceLazy.value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key or missing arguments leaves mode null.
        mode = arguments?.getSerializable("mode") as ContactMode?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_bwm, container, false)
    }

    /**
     * Opens the sheet fully expanded rather than at its peek height; the dialog exists by onStart,
     * and the cast relies on BottomSheetDialogFragment creating a BottomSheetDialog.
     */
    override fun onStart() {
        super.onStart()
        (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val featureRequestButton = view.findViewById<View>(R.id.contact_bwm_feature_request)
        val reportIssueButton = view.findViewById<View>(R.id.contact_bwm_report_issue)
        val businessButton = view.findViewById<View>(R.id.contact_bwm_business_inquiry)
        val openChatButton = view.findViewById<View>(R.id.contact_bwm_report_issue_chat)
        val signInButton = view.findViewById<View>(R.id.contact_bwm_sign_up_trouble)
        val spamHintText = view.findViewById<View>(R.id.contact_bwm_spam_hint)
        // A null mode falls to the else branch; the chat button stays visible in both modes.
        if (mode === ContactMode.SIGN_IN) {
            featureRequestButton.visibility = View.GONE
            reportIssueButton.visibility = View.GONE
            businessButton.visibility = View.GONE
        } else {
            signInButton.visibility = View.GONE
            spamHintText.visibility = View.GONE
        }
        // Listeners are set on every button, hidden ones included; a GONE view receives no taps.
        featureRequestButton.setOnClickListener { onFeatureRequestClick(it) }
        reportIssueButton.setOnClickListener { onIssueClick(it) }
        businessButton.setOnClickListener { onBusinessInquiryClick(it) }
        openChatButton.setOnClickListener { onChatClick(it) }
        signInButton.setOnClickListener { onSignInProblemClick(it) }
    }

    /**
     * Each email handler starts the chooser first and only then dismisses the sheet.
     */
    private fun onFeatureRequestClick(v: View) {
        sendContactEmail("feature_request")
        dismiss()
    }

    private fun onIssueClick(v: View) {
        sendContactEmail("issue")
        dismiss()
    }

    private fun onBusinessInquiryClick(v: View) {
        sendContactEmail("business_inquiry")
        dismiss()
    }

    /**
     * Logs "chat" and opens the link with ACTION_VIEW in whatever app handles it; no email or
     * report is sent on this path.
     */
    private fun onChatClick(v: View) {
        val url = "http://m.me/examplepage"
        tracker.logContactMethod("chat")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
        dismiss()
    }

    private fun onSignInProblemClick(v: View) {
        sendContactEmail("sign_in_problem")
        dismiss()
    }

    /**
     * The recipient carries contactPath as a plus tag, so each path reaches its own tagged
     * address, and the same string is logged as the contact method.
     */
    private fun sendContactEmail(contactPath: String) {
        val intent = Intent(Intent.ACTION_SEND)
        // The mail-message MIME type makes the chooser offer apps that handle email.
        intent.setType("message/rfc822")

        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info+" + contactPath + "@support.example"))

        // These defaults stay in force for any unlisted path: an empty subject and a short report
        // without details.
        var subject: String = ""
        var attachDebugInfo = true
        var attachPushDetails = false
        // feature_request gets the short report, issue and sign_in_problem get the full one, and
        // business_inquiry gets no body at all.
        when (contactPath) {
            "feature_request" -> subject = "Feature request"
            "issue" -> {
                subject = "Report issue"
                attachPushDetails = true
            }
            "sign_in_problem" -> {
                subject = "Sign in problem"
                attachPushDetails = true
            }
            "business_inquiry" -> {
                subject = ""
                attachDebugInfo = false
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        tracker.logContactMethod(contactPath)

        if (attachDebugInfo) {
            val debugInfo = buildDebugInfo(includeDetails = attachPushDetails)
            intent.putExtra(Intent.EXTRA_TEXT, debugInfo)
        }
        // A chooser is shown every time, titled from resources; getString and startActivity both
        // need the fragment to be attached.
        val chooser = Intent.createChooser(intent, getString(R.string.friend_email_chooser_title))
        startActivity(chooser)
    }
}
