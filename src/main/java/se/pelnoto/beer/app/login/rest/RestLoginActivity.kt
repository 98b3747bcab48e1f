/*
 * Runs the sign-in screen. It hands off to FirebaseRestLoginActivity and then reacts to auth state
 * changes. A signed-in user is reloaded and then handled in one of three ways: deleted if no email
 * came back, logged into the backend through MainViewModel if verified or signed in with
 * facebook.com, and otherwise moved to the verification-email step. Before each async step,
 * setUiLocked disables the buttons and shows the progress bar, and every end or failure path
 * unlocks again. The auth listener is attached in onStart and detached in onStop, so changes are
 * handled only while the screen is started. The isVerificationEmailSent preference decides whether
 * an email is sent or only the sent state is shown.
 */
package se.pelnoto.beer.app.login.rest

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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import account.AuthUser
import account.UserRepository
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.analytics.AnalyticsEvents
import app.analytics.CrashlyticsLogger
import app.analytics.Outcome
import app.binding.LoginBinding
import app.contact.ContactBottomSheet
import app.contact.LicensesDialogs
import kotlinx.coroutines.launch
import app.user.User
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.pelnoto.beer.MainActivity
import se.pelnoto.beer.R
import se.pelnoto.beer.app.login.BeerAuthEmailException
import se.pelnoto.beer.app.login.BeerAuthException
import se.pelnoto.beer.app.login.BeerAuthInvalidUserException
import app.ui.UiHelper
import app.converters.Logger
import app.converters.PreferenceStore
import app.username.MainViewModel
import java.util.Locale

private const val BUNDLE_IS_UI_LOCKED = "bundle_is_locked"

private fun String.equalsIgnoreCase(other: String) = this.equals(other, true)

class RestLoginActivity : AppCompatActivity() {

    private val firebaseAuth: UserRepository by inject()
    private val firebaseLog: AnalyticsEvents by inject()
    private val appPreferences: PreferenceStore by inject()
    private val crashlytics: FirebaseCrashlytics by inject()
    private val userViewModel: MainViewModel by viewModel()

    private lateinit var authStateListener: UserRepository.AuthStateListener
    // The lock taken in startFirebaseLoginFlow is released whenever the login activity returns.
    // Only a non-OK result whose action is "fb_error" shows its message extra. An OK result does
    // nothing further in this callback.
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            setUiLocked(false)
            if (result.resultCode != RESULT_OK) {
                result.data?.also {
                    if (it.action == "fb_error") {
                        it.getStringExtra("fb_error_message")?.let { message ->
                            UiHelper.showShortSnackbar(binding.loginProgressBar, message)
                        }
                    }
                }
            }
        }

    // Firebase Analytics
    private val firebaseAnalytics: FirebaseAnalytics by inject()
    private var isUiLocked = false
    lateinit var binding: LoginBinding

    companion object {

        fun start(fromActivity: AppCompatActivity) {
            val intent = Intent(fromActivity, RestLoginActivity::class.java)
            fromActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoginBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        // Restores the lock across recreation and defaults to unlocked on first launch. Note that
        // onStart unlocks again right after.
        isUiLocked =
            savedInstanceState?.getBoolean("bundle_is_locked") ?: false
        setUiLocked(isUiLocked)

        with(binding) {
            // With no signed-in user, nothing is sent; the case is recorded to Crashlytics and the
            // UI is unlocked.
            resendEmailButton.setOnClickListener {
                firebaseLog.logSignUpTroubleResend()
                val user = firebaseAuth.user
                if (user != null) {
                    sendEmail(user)
                } else {
                    crashlytics.recordException(RuntimeException("Firebase user was null when resending email"))
                    setUiLocked(false)
                }
            }

            // Deleting the user also logs it out inside deleteUser, which releases the lock once
            // the coroutine ends.
            changeProvider.setOnClickListener {
                setUiLocked(true)
                val user = firebaseAuth.user
                if (user != null) {
                    deleteUser(user, "User deleted since provider changed")
                } else {
                    crashlytics.recordException(RuntimeException("Firebase user was null when changing provider"))
                    setUiLocked(false)
                }
            }

            continueButton.setOnClickListener {
                val clicked = it as Button?
                val clickedString = clicked?.text?.toString()
                // The button's action is chosen by its current label. The continue label starts
                // login, and any other label (doPostEmailSent sets the open-email one) opens the
                // email app chooser. A device without an email app throws
                // ActivityNotFoundException, which is shown as a snackbar.
                when (clickedString) {
                    getString(R.string.action_continue) -> startFirebaseLoginFlow()
                    else -> try {
                        val emailIntent = Intent.makeMainSelectorActivity(
                            Intent.ACTION_MAIN,
                            Intent.CATEGORY_APP_EMAIL
                        )
                        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(emailIntent)
                    } catch (e: ActivityNotFoundException) {
                        UiHelper.showShortSnackbar(
                            it,
                            getString(R.string.login_error_no_email_app_found)
                        )
                    }
                }
            }
            // A signed-out state resets the screen to its initial texts and clears the sent flag,
            // so the next signed-in user gets a fresh verification email.
            authStateListener = object : UserRepository.AuthStateListener {
                override fun onAuthStateChanged(auth: UserRepository) {
                    val user = firebaseAuth.user
                    if (user != null) {
                        doEmailVerification(user)
                    } else {
                        helpText.setText(R.string.login_bwm_requests_name_and_email)
                        continueButton.setText(R.string.action_continue)
                        resendEmailButton.visibility = View.GONE
                        changeProvider.visibility = View.GONE
                        appPreferences.isVerificationEmailSent = false
                    }
                }
            }
            // Contact us.
            contactBwm.movementMethod = LinkMovementMethod.getInstance()
            val contactUsClickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    // Showing a fragment after the state is saved throws IllegalStateException, so
                    // taps are ignored then.
                    if (!supportFragmentManager.isStateSaved) {
                        ContactBottomSheet.createContactSheet(ContactBottomSheet.ContactMode.SIGN_IN)
                            .show(supportFragmentManager, "ContactBwmFragment")
                    }
                }
            }
            val contactUsTrouble = SpannableString(getString(R.string.login_contact_us))
            // The span covers only the contact-us text. It is appended after the trouble text and
            // a space, so only that tail of the line is clickable.
            contactUsTrouble.setSpan(
                contactUsClickableSpan,
                0,
                contactUsTrouble.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val builder = SpannableStringBuilder()
            builder.append(getString(R.string.login_trouble_logging_in))
            builder.append(" ")
            builder.append(contactUsTrouble)
            contactBwm.text = builder

            thirdPartyLicenses.movementMethod = LinkMovementMethod.getInstance()
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    val fm = supportFragmentManager
                    if (fm.isStateSaved) {
                        return
                    }
                    var licenseDialog =
                        fm.findFragmentByTag("LicensesDialogFragment") as DialogFragment?
                    if (!(licenseDialog?.isVisible == true)) {
                        licenseDialog = LicensesDialogs.create()
                        licenseDialog.show(fm, "LicensesDialogFragment")
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Overrides the default link color with colorSurface.
                    ds.color = ResourcesCompat.getColor(resources, R.color.colorSurface, null)
                }
            }
            val spannableString =
                SpannableString(getString(R.string.third_party_software))
            spannableString.setSpan(
                clickableSpan,
                0,
                spannableString.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            thirdPartyLicenses.text = spannableString
        }
    }

    @Override
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("bundle_is_locked", isUiLocked)
    }

    override fun onStart() {
        super.onStart()
        firebaseAuth.addAuthStateListener(authStateListener)
        // Every start clears the lock, including one restored as locked in onCreate.
        setUiLocked(false)
    }

    override fun onStop() {
        super.onStop()
        firebaseAuth.removeAuthStateListener(authStateListener)
    }

    // Reload failures go to handleFirebaseFailure and end the flow. The provider is the first
    // providerId, or "unknown" when the list is empty. For example, providerData holding only
    // facebook.com gives provider "facebook.com" and isFacebookProvider true, so that user is
    // logged in without email verification.
    private fun doEmailVerification(firebaseUser: AuthUser) {
        setUiLocked(true)
        lifecycleScope.launch {
            val reloadUser = try {
                firebaseUser.reload()
            } catch (exception: Exception) {
                handleFirebaseFailure(exception)
                return@launch
            }

            try {
                val providerData = reloadUser.providerData
                val provider = providerData.firstOrNull()?.providerId ?: "unknown"
                val isFacebookProvider =
                    providerData.any { it.providerId.equals("facebook.com", ignoreCase = true) }
                val email = reloadUser.email
                if (email.isNullOrBlank()) {
                    Log.w("BeerTime", "Email is empty")
                    // deleteUser runs in its own coroutine, so the message below is shown before
                    // deletion finishes; deleteUser unlocks the UI when it ends.
                    deleteUser(
                        reloadUser,
                        "User deleted since no email was returned"
                    )
                    var message = getString(R.string.login_provider_did_not_return_email, provider)
                    // Adds the Facebook hint whenever the provider id contains "facebook" in any
                    // case, e.g. "facebook.com".
                    if (provider.lowercase(Locale.US).contains("facebook")) {
                        message += "\n" + getString(R.string.login_provider_facebook_suffix)
                    }
                    UiHelper.showShortSnackbar(
                        binding.loginProgressBar,
                        message
                    )
                    return@launch
                }

                if (reloadUser.isEmailVerified || isFacebookProvider) {
                    Logger.debug(this, "doEmailVerification Email verified, finishing")
                    loginUser(reloadUser, provider)
                } else {
                    Logger.debug(this, "doEmailVerification Email not yet verified")
                    // An email already sent in an earlier pass is not sent again on each auth
                    // change; only the sent-state screen is shown.
                    if (appPreferences.isVerificationEmailSent) {
                        doPostEmailSent(reloadUser)
                    } else {
                        sendEmail(reloadUser)
                    }
                }
            } catch (exception: Exception) {
                handleFirebaseFailure(exception)
            }
        }
    }

    // The single place that keeps isUiLocked, the three buttons and the progress bar consistent;
    // saving the bundle relies on isUiLocked matching the screen.
    private fun setUiLocked(locked: Boolean) {
        isUiLocked = locked
        binding.continueButton.isEnabled = !locked
        binding.resendEmailButton.isEnabled = !locked
        binding.changeProvider.isEnabled = !locked
        binding.loginProgressBar.visibility = if (locked) View.VISIBLE else View.GONE
    }

    /**
     * Send a verification email to the given user.
     */
    private fun sendEmail(user: AuthUser) {
        // Only a thrown exception stops this flow. The Boolean returned by sendEmailVerification
        // is not checked, so any normal return leads to doPostEmailSent.
        setUiLocked(true)
        Log.d("BeerTime", "Sending email to ${user.email}")
        lifecycleScope.launch {
            try {
                user.sendEmailVerification()
            } catch (exception: Exception) {
                handleFirebaseFailure(exception)
                return@launch
            }

            try {
                doPostEmailSent(user)
            } catch (exception: Exception) {
                handleFirebaseFailure(exception)
            }
        }
    }

    // Switches the screen to the sent state. After this, the continue button opens the email app,
    // resend and change-provider become visible, and the flag persists so later passes skip
    // sending.
    private fun doPostEmailSent(firebaseUser: AuthUser) {
        appPreferences.isVerificationEmailSent = true
        binding.helpText.text =
            getString(R.string.login_help_text_verification_email_sent, firebaseUser.email)
        binding.continueButton.setText(R.string.action_open_email)
        binding.resendEmailButton.visibility = View.VISIBLE
        binding.changeProvider.visibility = View.VISIBLE
        setUiLocked(false)
    }

    // Builds both a user message and a log line, then always shows a snackbar and unlocks. For
    // BeerAuthEmailException with error code C, the message is the sending-email text plus ":\nC",
    // and so is the log line. BeerAuthInvalidUserException keeps C out of the message and is not
    // recorded as an exception. For other exceptions, the message text is appended when present. A
    // null exception gets the generic text.
    private fun handleFirebaseFailure(exception: Exception?) {
        var message: String
        var log: String
        if (exception != null) {
            when (exception) {
                is BeerAuthException -> {
                    var showErrorCode = true
                    message = when (exception) {
                        is BeerAuthInvalidUserException -> {
                            showErrorCode = false
                            log = "User no longer found"
                            getString(R.string.login_fail_user_not_found)
                        }
                        is BeerAuthEmailException -> {
                            log = "Failed sending email"
                            getString(R.string.login_fail_sending_email)
                        }
                        else -> {
                            log = "Firebase exception"
                            getString(R.string.error_generic_error)
                        }
                    }
                    if (showErrorCode) {
                        message += ":\n${exception.errorCode}"
                    }
                    log += ":\n${exception.errorCode}"
                }
                else -> {
                    val originalMessage = exception.message
                    if (originalMessage != null) {
                        log = "Generic exception:\n$originalMessage"
                        message = getString(R.string.error_generic_error) + ":\n$originalMessage"
                    } else {
                        log = "Generic exception"
                        message = getString(R.string.error_generic_error)
                    }
                }
            }
            CrashlyticsLogger.log(crashlytics, Log.ERROR, "BeerTime", log)
            if (exception !is BeerAuthInvalidUserException) {
                crashlytics.recordException(exception)
            }
        } else {
            log = "Handling non successful firebase operation, but exception was null"
            message = getString(R.string.error_generic_error)
            CrashlyticsLogger.log(crashlytics, Log.ERROR, "BeerTime", log)
        }
        UiHelper.showShortSnackbar(binding.loginProgressBar, message)
        setUiLocked(false)
    }

    // Deletion or logout failures are logged and recorded but not rethrown. The UI unlocks whether
    // or not they succeed.
    private fun deleteUser(user: AuthUser, logMessage: String) {
        lifecycleScope.launch {
            try {
                user.delete()
                firebaseAuth.logout()
                CrashlyticsLogger.log(crashlytics, Log.DEBUG, "BeerTime", logMessage)
            } catch (exception: Exception) {
                CrashlyticsLogger.log(crashlytics, Log.ERROR, "BeerTime", "User deletion failed - ignoring")
                crashlytics.recordException(exception)
            }
            setUiLocked(false)
        }
    }

    private fun startFirebaseLoginFlow() {
        // Stays locked until resultLauncher's callback runs.
        setUiLocked(true)
        resultLauncher.launch(
            Intent(
                this@RestLoginActivity,
                FirebaseRestLoginActivity::class.java
            )
        )
    }

    // Uses the cached token. On a null token, it logs the problem, shows a long snackbar and
    // unlocks. Otherwise the sent flag is cleared after the backend response has been handled,
    // whatever that response was.
    private fun loginUser(user: AuthUser, provider: String) = lifecycleScope.launch {
        try {
            val token = user.getIdToken(false)
            token?.let {
                val response = userViewModel.login(listOf(provider), it)
                handleLoginResponse(response)
                appPreferences.isVerificationEmailSent = false
            } ?: run {
                CrashlyticsLogger.log(crashlytics, Log.ERROR, "BeerTime", "Firebase token was null")
                Snackbar.make(
                    binding.loginProgressBar,
                    "Firebase token not valid",
                    Snackbar.LENGTH_LONG
                ).show()
                setUiLocked(false)
            }
        } catch (exception: Exception) {
            handleFirebaseFailure(exception)
        }
    }

    // Success opens MainActivity and finishes this screen, so it does not stay on the back stack.
    // Unauthorized only unlocks and shows nothing. Any other failure is formatted into the
    // login_error text and shown.
    private fun handleLoginResponse(loginResponse: Outcome<User>) {
        when (loginResponse) {
            is Outcome.Success -> {
                MainActivity.start(this)
                finish()
            }
            is Outcome.Failure -> {
                setUiLocked(false)
                val errorMessage: String
                when (loginResponse) {
                    is Outcome.Failure.Unauthorized -> {
                        Log.d("BeerTime", "Ignoring UserNotAuthenticatedException from LoginActivity")
                        return
                    }
                    else -> {
                        errorMessage =
                            getString(R.string.login_error, loginResponse)
                    }
                }
                UiHelper.showShortSnackbar(
                    binding.loginProgressBar,
                    errorMessage
                )
            }
        }
    }

}
