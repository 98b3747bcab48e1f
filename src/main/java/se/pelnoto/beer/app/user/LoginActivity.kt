/*
 * Runs the sign-in screen. An auth state listener, registered from onStart to onStop, reacts to
 * the current Firebase user. With no user, it shows a Continue button that opens the FirebaseUI
 * sign-in flow. With a user, it reloads the account and checks the email. It then sends or reports
 * a verification email, or exchanges the ID token through the view model once the email is
 * verified or the provider is Facebook. The view model's user resource opens MainActivity when the
 * user is logged in. A shared locked flag, changed only by setLocked, disables the buttons during
 * each async step and survives recreation.
 */
package se.pelnoto.beer.app.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthEmailException
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Locale

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import se.pelnoto.beer.MainActivity
import se.pelnoto.beer.R
import se.pelnoto.beer.app.contact.ContactBwmDialogFragment
import se.pelnoto.beer.app.contact.ContactBwmMode
import se.pelnoto.beer.app.licenses.LicensesDialog
import se.pelnoto.beer.common.retrofit.UserNotAuthenticatedException
import se.pelnoto.beer.data.AuthRepository
import se.pelnoto.beer.data.CrashReporter
import se.pelnoto.beer.data.Resource
import se.pelnoto.beer.data.ResourceStatus
import se.pelnoto.beer.data.local.AppLog
import se.pelnoto.beer.data.local.LoginStateHolder
import se.pelnoto.beer.data.model.User
import se.pelnoto.beer.utils.SnackbarHelper

class LoginActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "BeerTime"
        /**
         * Request code matched in onActivityResult; results with any other code are passed on to
         * super.
         */
        private const val RC_SIGN_IN = 0
        /**
         * Bundle key under which locked is written in onSaveInstanceState and read back in
         * onCreate.
         */
        private const val BUNDLE_IS_LOCKED = "bundle_is_locked"

        /**
         * Opens the login screen from any activity; no extras are passed.
         */
        fun start(fromActivity: AppCompatActivity) {
            fromActivity.startActivity(Intent(fromActivity, LoginActivity::class.java))
        }
    }

    private val firebaseAuth: FirebaseAuth by inject()
    private val authRepository: AuthRepository by inject()
    private val stateHolder: LoginStateHolder by inject()
    private val crashlytics: FirebaseCrashlytics by inject()
    private val analytics: FirebaseAnalytics by inject()
    /**
     * Supplies the user resource observed in onCreate and the loginUser call that exchangeToken
     * makes.
     */
    private val viewModel: LoginViewModel by viewModel()

    /**
     * Built in onCreate and added and removed in onStart and onStop, so it must be assigned before
     * the first onStart.
     */
    private lateinit var authStateListener: FirebaseAuth.AuthStateListener
    private lateinit var progressBar: ProgressBar
    private lateinit var helpText: TextView
    private lateinit var continueButton: Button
    private lateinit var changeProviderButton: Button
    private lateinit var resendEmailButton: Button

    /**
     * Written only by setLocked and saved in onSaveInstanceState, so a recreated activity restores
     * the disabled buttons.
     */
    private var locked = false

    /**
     * Locks the UI before starting sign-in. A cancelled or failed sign-in unlocks it again in
     * onActivityResult.
     */
    private fun startLoginUi() {
        setLocked(true)

        val providers = listOf(
                AuthUI.IdpConfig.f_2().build(),
                AuthUI.IdpConfig.d_2().build(),
                AuthUI.IdpConfig.c_2().build())

        val intent = AuthUI.getInstance().createSignInIntentBuilder().apply {
            setAvailableProviders(providers)
            setIsSmartLockEnabled(false)
            // The same string resource is passed for both the terms of service link and the
            // privacy policy link.
            setTosAndPrivacyPolicyUrls(getString(R.string.app_privacy), getString(R.string.app_privacy))
            setTheme(R.style.LoginTheme)
            setLogo(R.drawable.beer_button_level_6)
        }.build()

        // The outcome arrives in onActivityResult under RC_SIGN_IN.
        startActivityForResult(intent, RC_SIGN_IN)
    }

    /**
     * A null resource is ignored. SUCCESS with a logged-in user opens MainActivity and finishes
     * this screen. SUCCESS with a user who is not logged in is only logged. SUCCESS with null data
     * is logged and also recorded as an exception. For ERROR, UserNotAuthenticatedException is
     * only debug-logged, and any other error shows a Snackbar with the resource message. Other
     * statuses do nothing.
     */
    private fun handleUserResource(userResource: Resource<User>?) {
        if (userResource == null) return
        when (userResource.status) {
            ResourceStatus.SUCCESS -> userResource.data?.let {
                if (it.isLoggedIn()) {
                    MainActivity.start(this)
                    finish()
                } else {
                    CrashReporter.log(crashlytics, Log.ERROR, TAG, "User not yet logged in: ${userResource.message}")
                }
            } ?: CrashReporter.log(crashlytics, Log.ERROR, TAG, "User was null on SUCCESS: ${userResource.message}").let {
                crashlytics.recordException(RuntimeException("User was null on SUCCESS: ${userResource.message}"))
            }
            ResourceStatus.ERROR -> {
                when {
                    userResource.error is UserNotAuthenticatedException -> Log.d(TAG, "Ignoring UserNotAuthenticatedException from LoginActivity")
                    else -> {
                        val errorMessage = getString(R.string.login_error, userResource.message)
                        Snackbar.make(progressBar, errorMessage, Snackbar.LENGTH_LONG).show()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Deletes the Firebase account and logs the outcome. Whether deletion succeeds or fails, the
     * completion listener unlocks the UI.
     */
    private fun deleteUser(firebaseUser: FirebaseUser, traceMessage: String) {
        firebaseUser.delete()
                .addOnSuccessListener(OnSuccessListener { CrashReporter.log(crashlytics, Log.DEBUG, TAG, traceMessage) })
                .addOnFailureListener(OnFailureListener {
                    CrashReporter.log(crashlytics, Log.ERROR, TAG, "User deletion failed - ignoring")
                    crashlytics.recordException(it)
                })
                .addOnCompleteListener(OnCompleteListener { setLocked(false) })
    }

    /**
     * Locks the UI, then reloads the user so the email and verification flags are fresh before
     * they are read. The outcome is one of three branches: no email, verified or Facebook, or not
     * yet verified.
     */
    private fun checkEmailVerification(firebaseUser: FirebaseUser) {
        setLocked(true)

        firebaseUser.reload()
                .addOnSuccessListener(OnSuccessListener {
                    val providerInfo = firebaseUser.providerData
                    // Treats the second providerData entry as the sign-in provider; the value is
                    // an empty string when the list has fewer than two entries.
                    val loginProvider = providerInfo.getOrNull(1)?.providerId.orEmpty()
                    if (firebaseUser.email.isNullOrBlank()) {
                        Log.w(TAG, "Email is empty")
                        // An account without an email is deleted, so the user can try again with
                        // another provider.
                        deleteUser(firebaseUser, "User deleted since no email was returned")

                        var errorMessage = getString(R.string.login_provider_did_not_return_email, loginProvider)
                        // The provider id is lowercased before the substring test, so an id such
                        // as "facebook.com" adds the Facebook suffix to the message.
                        if (loginProvider.toLowerCase(Locale.US).contains("facebook")) {
                            errorMessage += "\n${getString(R.string.login_provider_facebook_suffix)}"
                        }
                        SnackbarHelper.show(progressBar, errorMessage)
                    } else if (firebaseUser.isEmailVerified || ProviderUtils.isProvider(loginProvider, FacebookAuthProvider.PROVIDER_ID)) {
                        AppLog.log(this, "doEmailVerification Email verified, finishing")
                        exchangeToken(firebaseUser)
                    } else {
                        AppLog.log(this, "doEmailVerification Email not yet verified")

                        // When stateHolder reports a verification as already pending, no new email
                        // is sent and only the "sent" screen is shown.
                        if (stateHolder.isVerificationPending()) {
                            showVerificationSent(firebaseUser)
                        } else {
                            sendVerificationEmail(firebaseUser)
                        }
                    }
                })
                .addOnFailureListener(OnFailureListener {
                    handleAuthError(it)
                })
    }

    /**
     * Relabels continueButton to the open-email action, which the button's click handler checks to
     * pick its behaviour. It also reveals the resend and change-provider buttons, then unlocks.
     */
    private fun showVerificationSent(firebaseUser: FirebaseUser) {
        stateHolder.setLoading(true)

        helpText.text = getString(R.string.login_help_text_verification_email_sent, firebaseUser.email)
        continueButton.setText(R.string.action_open_email)
        resendEmailButton.visibility = View.VISIBLE
        changeProviderButton.visibility = View.VISIBLE

        setLocked(false)
    }

    /**
     * Builds a triple of user message, trace message and whether to record the exception. For
     * example, a FirebaseAuthEmailException with code ERROR_X shows "<sending-email
     * text>:\nERROR_X", traces "Failed sending email:\nERROR_X" and is recorded. Invalid-user
     * errors and a null exception are not recorded. Every path logs, shows a Snackbar and unlocks.
     */
    private fun handleAuthError(exception: Exception?) {
        val (userMessage, tracingMessage, logException) = if (exception != null) {
            if (exception is FirebaseAuthException) {
                when (exception) {
                    is FirebaseAuthInvalidUserException -> Triple(getString(R.string.login_fail_user_not_found), "User no longer found", false)
                    is FirebaseAuthEmailException -> Triple(getString(R.string.login_fail_sending_email), "Failed sending email", true)
                    else -> Triple(getString(R.string.error_generic_error), "Firebase exception", true)
                }.let {
                    // The user is not shown the error code when the account no longer exists
                    val shownMessage = if (exception is FirebaseAuthInvalidUserException) it.first else "${it.first}:\n${exception.errorCode}"
                    Triple(shownMessage, "${it.second}:\n${exception.errorCode}", it.third)
                }
            } else {
                // Exceptions that are not Firebase auth exceptions get their message appended to
                // both texts when it is not null.
                Triple(getString(R.string.error_generic_error), "Generic exception", true).let {
                    val message = exception.message
                    if (message != null) Triple("${it.first}:\n$message", "${it.second}:\n$message", it.third) else it
                }
            }
        } else Triple(getString(R.string.error_generic_error), "Handling non successful firebase operation, but exception was null", false)

        CrashReporter.log(crashlytics, Log.ERROR, TAG, tracingMessage)
        if (logException && exception != null) {
            crashlytics.recordException(exception)
        }
        SnackbarHelper.show(progressBar, userMessage)
        setLocked(false)
    }

    /**
     * getIdToken(false) returns the cached token unless it has expired. The server response goes
     * to LoginRspObserver, which only logs it.
     */
    private fun exchangeToken(firebaseUser: FirebaseUser) {
        firebaseUser.getIdToken(false)
                .addOnSuccessListener(OnSuccessListener {
                    it?.token?.also { firebaseToken ->
                        viewModel.loginUser(firebaseUser, firebaseToken).observe(this, LoginRspObserver)
                        stateHolder.setLoading(false)
                    } ?: CrashReporter.log(crashlytics, Log.ERROR, TAG, "Firebase token was null").let {
                        Snackbar.make(progressBar, "Firebase token not valid", Snackbar.LENGTH_LONG).show()
                    }
                })
                .addOnFailureListener(OnFailureListener { handleAuthError(it) })
    }

    /**
     * Locks the UI before sending. On success, showVerificationSent unlocks it; on failure,
     * handleAuthError does.
     */
    private fun sendVerificationEmail(firebaseUser: FirebaseUser) {
        setLocked(true)

        Log.d(TAG, "Sending email to ${firebaseUser.email}")
        firebaseUser.sendEmailVerification()
                .addOnSuccessListener(OnSuccessListener { showVerificationSent(firebaseUser) })
                .addOnFailureListener(OnFailureListener { handleAuthError(it) })
    }

    /**
     * The single place that keeps locked, the three buttons' enabled state and the progress bar in
     * step. It needs the views bound, so it can only be called after onCreate's findViewById
     * calls.
     */
    private fun setLocked(lock: Boolean) {
        locked = lock
        continueButton.isEnabled = lock.not()
        resendEmailButton.isEnabled = lock.not()
        changeProviderButton.isEnabled = lock.not()
        progressBar.visibility = if (lock) View.VISIBLE else View.GONE
    }

    @SuppressLint("SwitchIntDef")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLog.log(this, "onActivityResult: $requestCode result: $resultCode data: $data")
        when (requestCode) {
            RC_SIGN_IN -> {
                val response = IdpResponse.fromResultIntent(data)
                when (resultCode) {
                    // Nothing happens here on success; the auth state listener sees the new user
                    // and continues in checkEmailVerification.
                    Activity.RESULT_OK -> {
                        // Successfully signed in
                        // noinspection UnnecessaryReturn
                        return
                    }
                    else -> {
                        // When FirebaseUI returns no response or no error, for example after the
                        // user backs out, the only action is the unlock below.
                        response?.error?.apply {
                            val messageId = when (errorCode) {
                                ErrorCodes.NO_NETWORK -> R.string.error_no_network
                                ErrorCodes.PROVIDER_ERROR -> R.string.error_provider_error
                                else -> R.string.error_generic_error
                            }
                            SnackbarHelper.showResId(progressBar, messageId)
                            CrashReporter.log(crashlytics, Log.ERROR, TAG, "Failed to login: $this")
                            // Network failures are shown and logged but not recorded as
                            // exceptions.
                            if (errorCode != ErrorCodes.NO_NETWORK) {
                                crashlytics.recordException(RuntimeException(this))
                            }
                        }

                        setLocked(false)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Views
        progressBar = findViewById(R.id.login_progress_bar)
        helpText = findViewById(R.id.login_help_text)
        changeProviderButton = findViewById(R.id.login_change_provider)
        resendEmailButton = findViewById(R.id.login_resend_email_button)
        continueButton = findViewById(R.id.login_continue_button)

        // Restores the saved lock; on first creation the UI starts unlocked.
        setLocked(savedInstanceState?.getBoolean(BUNDLE_IS_LOCKED) ?: false)

        // Bound to this activity's lifecycle, so updates arrive only while it is active.
        viewModel.userResource().observe(this, Observer { userResource -> handleUserResource(userResource) })

        // Refreshes through the repository and resends. If there is no current user, it records
        // the case and unlocks.
        resendEmailButton.setOnClickListener {
            authRepository.reload()
            firebaseAuth.currentUser?.also { firebaseUser ->
                sendVerificationEmail(firebaseUser)
            } ?: crashlytics.recordException(RuntimeException("Firebase user was null when resending email")).let {
                setLocked(false)
            }
        }

        // Locks, then deletes the current user; deleteUser unlocks on completion. Without a user,
        // it records the case and unlocks.
        changeProviderButton.setOnClickListener {
            setLocked(true)
            firebaseAuth.currentUser?.also { firebaseUser ->
                deleteUser(firebaseUser, "User deleted since provider changed")
            } ?: crashlytics.recordException(RuntimeException("Firebase user was null when changing provider")).let {
                setLocked(false)
            }
        }

        // The button text chooses the action. The Continue label starts sign-in; the label set by
        // showVerificationSent opens an email app.
        continueButton.setOnClickListener { button ->
            if ((button as Button).text.toString() == getString(R.string.action_continue)) {
                startLoginUi()
            } else {
                try {
                    // Builds a selector intent for the email app category; a missing app is caught
                    // and reported in a Snackbar.
                    val email = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(email)
                } catch (e: ActivityNotFoundException) {
                    SnackbarHelper.show(button, getString(R.string.login_error_no_email_app_found))
                }
            }
        }

        // Firebase calls this on registration and on every sign-in state change. With a user it
        // checks verification; without one it resets the screen to its initial Continue state.
        authStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            firebaseAuth.currentUser?.also { firebaseUser ->
                checkEmailVerification(firebaseUser)
            } ?: run {
                helpText.setText(R.string.login_bwm_requests_name_and_email)
                continueButton.setText(R.string.action_continue)
                resendEmailButton.visibility = View.GONE
                changeProviderButton.visibility = View.GONE
                stateHolder.setLoading(false)
            }
        }

        findViewById<TextView>(R.id.login_contact_bwm).apply {
            movementMethod = LinkMovementMethod.getInstance()
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Showing a dialog after onSaveInstanceState would throw, so clicks are
                    // ignored once state is saved.
                    if (!supportFragmentManager.isStateSaved) {
                        ContactBwmDialogFragment.newInstance(ContactBwmMode.SIGN_IN).show(supportFragmentManager, "ContactBwmFragment")
                    }
                }
            }
            val contactUsText = SpannableString(getString(R.string.login_contact_us))
            // The clickable span covers the whole "contact us" text, which is appended after the
            // trouble text and a space.
            contactUsText.setSpan(clickableSpan, 0, contactUsText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text = SpannableStringBuilder().append(getString(R.string.login_trouble_logging_in)).append(" ").append(contactUsText)
        }

        findViewById<TextView>(R.id.thirdPartyLicenses).apply {
            movementMethod = LinkMovementMethod.getInstance()
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    if (!supportFragmentManager.isStateSaved) {
                        val licensesDialogFragment = supportFragmentManager.findFragmentByTag("LicensesDialogFragment") as DialogFragment?
                        if (licensesDialogFragment == null || !licensesDialogFragment.isVisible) {
                            val dialogFragment = LicensesDialog.newInstance()
                            dialogFragment.show(supportFragmentManager, "LicensesDialogFragment")
                        }
                    }
                }

                // Keeps the default link styling from super and replaces only the colour.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ResourcesCompat.getColor(this@LoginActivity.resources, R.color.primary_dark_brighter, null)
                }
            }
            val thirdPartySoftwareText = SpannableString(getString(R.string.third_party_software))
            thirdPartySoftwareText.setSpan(clickableSpan, 0, thirdPartySoftwareText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text = thirdPartySoftwareText
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(BUNDLE_IS_LOCKED, locked)
    }

    override fun onStart() {
        super.onStart()
        // The listener is active only while the activity is started, and every start unlocks the
        // UI.
        firebaseAuth.addAuthStateListener(authStateListener)
        setLocked(false)
    }

    override fun onStop() {
        super.onStop()
        firebaseAuth.removeAuthStateListener(authStateListener)
    }
}
