/*
 * Drives sign-in: a FirebaseUI intent lets the user pick a provider, then an auth state listener
 * reloads the signed-in user. The flow requires an email from the provider and, for accounts not
 * from Facebook, a verified email. It then fetches an ID token and hands it with the provider ids
 * to the view model to link the account. While waiting for verification, the same screen switches
 * text, button label and two extra buttons, and a preference flag remembers that the email went
 * out. Each async step locks the UI, and the result or failure handlers unlock it again.
 */
package se.pelnoto.beer.app.login.gms

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthEmailException
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale
import app.analytics.AnalyticsEvents
import app.analytics.Outcome
import app.analytics.log
import app.binding.LoginBinding
import app.contact.ContactBottomSheet
import app.contact.LicensesDialogs
import app.converters.PreferenceStore
import app.converters.Logger
import app.ui.UiHelper
import app.username.MainViewModel
import auth.session.equalsIgnoreCase
import se.pelnoto.beer.MainActivity
import se.pelnoto.beer.R

class LoginActivity : AppCompatActivity() {
    companion object {
        /**
         * Needs no extras; the activity leaves itself with finish once the account is linked.
         */
        fun start(fromActivity: AppCompatActivity) {
            fromActivity.startActivity(Intent(fromActivity, LoginActivity::class.java))
        }
    }

    /**
     * Mirrors the current lock so onSaveInstanceState can persist it; written only by setUiLocked.
     */
    private var isUiLocked = false
    private val firebaseLog: AnalyticsEvents by inject()
    private val appPreferences: PreferenceStore by inject()
    private val crashlytics: FirebaseCrashlytics by inject()
    private val firebaseAnalytics: FirebaseAnalytics by inject()
    private val userViewModel: MainViewModel by viewModel()
    /**
     * Assigned first in onCreate; setUiLocked reads it, so no lock change may happen before
     * inflation.
     */
    private lateinit var binding: LoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Restores the saved lock across recreation; onStart later unlocks unconditionally, so
        // this state only holds until the activity starts.
        setUiLocked(savedInstanceState?.getBoolean("bundle_is_locked") ?: false)

        binding.resendEmailButton.setOnClickListener { onResendClicked(it) }
        binding.changeProvider.setOnClickListener { onChangeProviderClicked(it) }
        binding.continueButton.setOnClickListener { onSignInButtonClicked(it) }

        // Firebase calls this on registration and on each sign-in or sign-out; with a user it runs
        // verification, without one it resets the screen to its initial Continue state.
        authStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            firebaseAuth.currentUser
                ?.let { reloadAndVerify(it) }
                ?: run {
                    binding.helpText.setText(R.string.login_bwm_requests_name_and_email)
                    binding.continueButton.setText(R.string.action_continue)
                    binding.resendEmailButton.visibility = View.GONE
                    binding.changeProvider.visibility = View.GONE

                    // Cleared on sign-out so the next signed-in user gets a fresh verification
                    // email instead of the waiting screen.
                    appPreferences.isVerificationEmailSent = false
                }
        }

        // Without a movement method the ClickableSpan would never receive taps.
        binding.contactBwm.movementMethod = LinkMovementMethod.getInstance()
        val contactClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                // Showing a fragment after state is saved throws, so taps arriving then are
                // ignored.
                if (!supportFragmentManager.isStateSaved) {
                    ContactBottomSheet
                        .createContactSheet(ContactBottomSheet.ContactMode.SIGN_IN)
                        .show(
                            supportFragmentManager, "ContactBwmFragment"
                        )
                }
            }
        }

        val contactText = SpannableString(getString(R.string.login_contact_us))
        // Only the contact text is clickable; the trouble prefix appended before it is plain text.
        contactText.setSpan(contactClick, 0, contactText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.contactBwm.text = SpannableStringBuilder().let {
            it.append(getString(R.string.login_trouble_logging_in))
            it.append(" ")
            it.append(contactText)
        }

        binding.thirdPartyLicenses.movementMethod = LinkMovementMethod.getInstance()
        val licenseClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val fm = supportFragmentManager
                if (fm.isStateSaved) {
                    return
                }

                // Looked up by tag so repeated taps do not stack a second licenses dialog while
                // one is visible.
                val licensesDialogFragment: DialogFragment? =
                    fm.findFragmentByTag("LicensesDialogFragment") as DialogFragment?
                if (licensesDialogFragment == null || !licensesDialogFragment.isVisible) {
                    LicensesDialogs.create().show(fm, "LicensesDialogFragment")
                }
            }

            // Replaces the default link color with colorSurface after the base styling (underline)
            // is applied.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ResourcesCompat.getColor(
                    resources, R.color.colorSurface, null /* theme */
                )
            }
        }
        val licenseSpannable = SpannableString(getString(R.string.third_party_software))
        licenseSpannable.setSpan(
            licenseClick,
            0,
            licenseSpannable.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        binding.thirdPartyLicenses.text = licenseSpannable
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Same key that onCreate reads back.
        outState.putBoolean("bundle_is_locked", isUiLocked)
    }

    override fun onStart() {
        super.onStart()
        // Registering triggers the listener with the current user, so returning from the email app
        // re-runs reloadAndVerify and can pick up a fresh verification.
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener)
        setUiLocked(false)
    }

    override fun onStop() {
        super.onStop()
        // Paired with onStart so auth changes never touch the UI while the activity is stopped.
        FirebaseAuth.getInstance().removeAuthStateListener(authStateListener)
    }

    /**
     * The single place that toggles the three buttons together with the progress bar.
     */
    private fun setUiLocked(locked: Boolean) {
        isUiLocked = locked
        binding.continueButton.isEnabled = !locked
        binding.resendEmailButton.isEnabled = !locked
        binding.changeProvider.isEnabled = !locked
        binding.loginProgressBar.visibility = if (locked) View.VISIBLE else View.GONE
    }

    /**
     * A failed deletion is only logged and recorded; on either outcome the completion listener
     * unlocks the UI.
     */
    private fun deleteUser(user: FirebaseUser, message: String) {
        user.delete()
            .addOnSuccessListener {
                crashlytics.log(Log.DEBUG, "BeerTime", message)
            }.addOnFailureListener { e ->
                crashlytics.log(Log.ERROR, "BeerTime", "User deletion failed - ignoring")
                crashlytics.recordException(e)
            }.addOnCompleteListener {
                setUiLocked(false)
            }
    }

    /**
     * Reload refreshes email and isEmailVerified, since the cached user can be stale after the
     * user verified in another app.
     */
    private fun reloadAndVerify(user: FirebaseUser) {
        setUiLocked(true)

        user.reload()
            .addOnSuccessListener {
                // Reads the second provider entry; when there is none, neither Facebook check
                // below matches.
                val providerId: String = user.providerData.getOrNull(1)?.providerId ?: ""

                val email = user.email
                if (email.isNullOrBlank()) {
                    Log.w("BeerTime", "Email is empty")
                    deleteUser(user, "User deleted since no email was returned")
                    @Suppress("SpellCheckingInspection")
                    var message = getString(R.string.login_provider_did_not_return_email,
                        providerId)
                    // Lowercasing with Locale.US keeps the match independent of the device
                    // language.
                    if ("facebook" in providerId.lowercase(Locale.US)) {
                        @Suppress("SpellCheckingInspection")
                        message += "\n" + getString(R.string.login_provider_facebook_suffix)
                    }
                    UiHelper.showShortSnackbar(binding.loginProgressBar, message)
                    // Ends here with the user being deleted, so no verification or token step
                    // runs.
                    return@addOnSuccessListener
                }

                // Facebook accounts skip verification; for example, an unverified Google account
                // with the flag false gets an email, and with the flag true only sees the waiting
                // screen.
                if (!user.isEmailVerified && !providerId.equalsIgnoreCase("facebook.com")) {
                    Logger.debug(this, "doEmailVerification Email not yet verified")
                    // The flag stops every onStart from mailing a new verification link.
                    if (appPreferences.isVerificationEmailSent) {
                        showVerificationSent(user)
                    } else {
                        sendVerificationEmail(user)
                    }
                } else {
                    Logger.debug(this, "doEmailVerification Email verified, finishing")
                    fetchFirebaseToken(user)
                }
            }
            .addOnFailureListener { handleFirebaseFailure(it) }
    }

    private fun showVerificationSent(user: FirebaseUser) {
        appPreferences.isVerificationEmailSent = true
        binding.helpText.text =
            getString(R.string.login_help_text_verification_email_sent, user.email)
        // onSignInButtonClicked decides by this label, so the button now opens the email app
        // instead of starting sign-in.
        binding.continueButton.setText(R.string.action_open_email)
        binding.resendEmailButton.visibility = View.VISIBLE
        binding.changeProvider.visibility = View.VISIBLE
        setUiLocked(false)
    }

    private fun startFirebaseLoginFlow() {
        // Stays locked after a successful result; the auth listener then continues through
        // reloadAndVerify, which manages the lock.
        setUiLocked(true)
        val providers: List<AuthUI.IdpConfig> =
            listOf(
                AuthUI.IdpConfig.EmailBuilder().build(),
                AuthUI.IdpConfig.GoogleBuilder().build(),
                AuthUI.IdpConfig.FacebookBuilder().build()
            )
        val builder =
            AuthUI.getInstance().createSignInIntentBuilder()
        builder.apply {
            setAvailableProviders(providers)
            setIsSmartLockEnabled(false)
            setTosAndPrivacyPolicyUrls(getString(R.string.app_privacy), getString(R.string.app_privacy))
            setTheme(R.style.LoginTheme)
            setLogo(R.drawable.beer_button_level_6)
        }
        // The outcome arrives in handleLoginResponse.
        signInLauncher.launch(builder.build())
    }

    /**
     * Builds a user message and a separate log message; for example, an invalid-user error shows
     * the not-found text without its code, logs the text with the code, and is not recorded as an
     * exception.
     */
    private fun handleFirebaseFailure(e: Exception?) {
        var message: String
        var firebaseLogMessage: String
        // Only FirebaseAuthInvalidUserException clears this; every other exception is recorded and
        // shows its code.
        var reportCriticalError = true

        if (e != null) {
            if (e is FirebaseAuthException) {
                when (e) {
                    is FirebaseAuthInvalidUserException -> {
                        message = getString(R.string.login_fail_user_not_found)
                        firebaseLogMessage = "User no longer found"
                        reportCriticalError = false
                    }

                    is FirebaseAuthEmailException -> {
                        message = getString(R.string.login_fail_sending_email)
                        firebaseLogMessage = "Failed sending email"
                    }

                    else -> {
                        message = getString(R.string.error_generic_error)
                        firebaseLogMessage = "Firebase exception"
                    }
                }

                if (reportCriticalError) {
                    message += ":\n" + e.errorCode
                }
                firebaseLogMessage += ":\n" + e.errorCode
            } else {
                // Exceptions outside Firebase auth append their own message, if any, to both
                // texts.
                message = getString(R.string.error_generic_error)
                e.message
                    ?.let {
                        message += ":\n$it"
                        firebaseLogMessage = "Generic exception:\n$it"
                    }
                    ?: run {
                        firebaseLogMessage = "Generic exception"
                    }
            }

            crashlytics.log(Log.ERROR, "BeerTime", firebaseLogMessage)
            if (reportCriticalError) {
                crashlytics.recordException(e)
            }
        } else {
            // A null exception still ends with a generic snackbar and an unlocked UI.
            crashlytics.log(
                Log.ERROR,
                "BeerTime",
                "Handling non successful firebase operation, but exception was null"
            )
            message = getString(R.string.error_generic_error)
        }

        UiHelper.showShortSnackbar(binding.loginProgressBar, message)
        setUiLocked(false)
    }

    private fun sendVerificationEmail(user: FirebaseUser) {
        // showVerificationSent unlocks on success and handleFirebaseFailure on failure.
        setUiLocked(true)

        Log.d("BeerTime", "Sending email to " + user.email)
        user.sendEmailVerification()
            .addOnSuccessListener { showVerificationSent(user) }
            .addOnFailureListener { handleFirebaseFailure(it) }
    }

    private fun fetchFirebaseToken(user: FirebaseUser) {
        // Passing false reuses the cached token unless it has expired.
        user.getIdToken(false).addOnSuccessListener {
            it.token?.also { firebaseToken ->
                val firebaseProviders = user.providerData
                    .map { it.providerId }
                    .filterNot { it == "firebase" }
                signInWithToken(firebaseProviders, firebaseToken)
                // Cleared as soon as linking starts, before its result is known.
                appPreferences.isVerificationEmailSent = false
            } ?: run {
                crashlytics.log(Log.ERROR, "BeerTime", "Firebase token was null")
                Snackbar.make(binding.loginProgressBar, "Firebase token not valid", Snackbar.LENGTH_LONG)
                    .show()
                setUiLocked(false)
            }
        }.addOnFailureListener {
            handleFirebaseFailure(it)
        }
    }

    private fun signInWithToken(
        firebaseProviders: List<String>,
        firebaseToken: String,
    ) = lifecycleScope.launch {
        val result = userViewModel.linkAccount(firebaseProviders, firebaseToken)
        if (result is Outcome.Success) {
            // finish removes the login screen so back does not return to it.
            MainActivity.start(this@LoginActivity)

            finish()
        }
        if (result is Outcome.Failure) {
            setUiLocked(false)
            // Unauthorized failures only unlock the UI, with no message shown.
            if (result is Outcome.Failure.Unauthorized) {
                Log.d("BeerTime", "Ignoring UserNotAuthenticatedException from LoginActivity")
            } else {
                val toastMessage = getString(
                    R.string.login_error,
                    result.message,
                )
                UiHelper.showShortSnackbar(binding.loginProgressBar, toastMessage)
            }
        }
    }

    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires.
     */
    private val signInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handleLoginResponse)

    private fun handleLoginResponse(result: ActivityResult) {
        val data = result.data
        Logger.debug(this, "onActivityResult: result: ${result.resultCode} data: $data")

        val response = IdpResponse.fromResultIntent(data)

        // When the user cancels, the response is null, so only the unlock below runs.
        if (result.resultCode != RESULT_OK) {
            response?.error?.also { error ->
                val text = when (error.errorCode) {
                    ErrorCodes.NO_NETWORK -> R.string.error_no_network
                    ErrorCodes.PROVIDER_ERROR -> R.string.error_provider_error
                    else -> R.string.error_generic_error
                }

                UiHelper.showShortResSnackbar(binding.loginProgressBar, text)

                crashlytics.log(Log.ERROR, "BeerTime", "Failed to login: " + response.error)
                // Network errors are logged but not recorded as exceptions.
                if (error.errorCode != ErrorCodes.NO_NETWORK) {
                    // Don't log network errors
                    crashlytics.recordException(RuntimeException(response.error))
                }
            }
            setUiLocked(false)
        }
    }

    /**
     * Click on the continue button. When the button text is "Continue" the login flow is started,
     * otherwise the email app is opened so the verification email can be read.
     */
    private fun onSignInButtonClicked(view: View?) {
        // Compares the visible label, which the auth listener and showVerificationSent set.
        val text = (view as Button?)?.text?.toString()
        if (text == getString(R.string.action_continue)) {
            startFirebaseLoginFlow()
        } else {
            try {
                // Opens the main screen of an email app in its own task rather than composing a
                // message.
                val openEmailIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
                openEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(openEmailIntent)
            } catch (e: ActivityNotFoundException) {
                val message = getString(R.string.login_error_no_email_app_found)
                // view is the clicked button here, so it is not null in practice.
                UiHelper.showShortSnackbar(view!!, message)
            }
        }
    }

    /**
     * Click on resend email. The click is logged to Firebase before the email is sent again.
     */
    private fun onResendClicked(view: View?) {
        // The click is logged even when no user is signed in.
        firebaseLog.logSignUpTroubleResend()
        FirebaseAuth.getInstance().currentUser
            ?.also { sendVerificationEmail(it) }
            ?: run {
                // Without a user nothing is sent; the error is recorded and the UI unlocked.
                crashlytics.recordException(RuntimeException("Firebase user was null when resending email"))
                setUiLocked(false)
            }
    }

    private fun onChangeProviderClicked(view: View?) {
        // Locked until deletion completes; deleteUser's completion listener unlocks it.
        setUiLocked(true)
        FirebaseAuth.getInstance().currentUser
            ?.also { deleteUser(it, "User deleted since provider changed") }
            ?: run {
                crashlytics.recordException(RuntimeException("Firebase user was null when changing provider"))
                setUiLocked(false)
            }
    }

    /**
     * Created in onCreate, before onStart and onStop use it.
     */
    private lateinit var authStateListener: FirebaseAuth.AuthStateListener
}
