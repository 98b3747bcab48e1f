package se.pelnoto.beer.app.login.rest

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import account.UserRepository
import app.analytics.Outcome
import app.binding.FirebaseLoginBinding
import app.converters.Logger
import app.ui.UiHelper
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import se.pelnoto.beer.R

/**
 * Keys for a Facebook sign-in error and its message; the writer and reader must use the same
 * values.
 */
const val FIREBASE_FACEBOOK_ERROR = "fb_error"

const val FACEBOOK_ERROR_MESSAGE = "fb_error_message"

/**
 * The REST sign-in screen RestLoginActivity starts for a result: pick a provider, then for email
 * look the address up and sign in (or recover the password) when it has a password account, else
 * sign up with a name and password; Facebook signs in with the SDK's access token. Success only
 * finishes with RESULT_OK: RestLoginActivity's auth listener on FirebaseAuthRest sees the new user.
 * Errors of the account endpoints are shown through FirebaseError.
 */
class FirebaseRestLoginActivity : AppCompatActivity() {

    val emailPattern: Regex = Patterns.EMAIL_ADDRESS.toRegex()
    var currentJob: Job? = null
    // The app binds FirebaseAuthRest as the UserRepository (the one RestLoginActivity listens to).
    private val userRepository: UserRepository by inject()
    val restAuth: FirebaseAuthRest
        get() = userRepository as FirebaseAuthRest
    lateinit var binding: FirebaseLoginBinding

    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FirebaseLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        with(binding) {
            // No Google sign-in client runs on the devices this screen is for (no Google
            // services), so there is no Google ID token to hand to signInGoogle here.
            googleLogin.visibility = View.GONE
            facebookLogin.setOnClickListener { startFacebookLogin() }
            emailLogin.setOnClickListener {
                providerSelection.visibility = View.GONE
                lookupLayout.visibility = View.VISIBLE
            }
            tosAndPrivacyText.setOnClickListener { openPrivacyPolicy() }
            emailTosAndPpText.setOnClickListener { openPrivacyPolicy() }

            buttonLookup.isEnabled = false
            emailLookupInput.addTextChangedListener(EmailPatternWatcher(binding, this@FirebaseRestLoginActivity))
            buttonLookup.setOnClickListener {
                it.isEnabled = false
                val email = emailLookupInput.text.toString()
                currentJob = lifecycleScope.launch { lookUpEmail(this@FirebaseRestLoginActivity, binding, email) }
            }

            buttonSignIn.isEnabled = false
            signInPasswordInput.addTextChangedListener(NonBlankWatcher(binding))
            buttonSignIn.setOnClickListener {
                it.isEnabled = false
                currentJob = lifecycleScope.launch { signInWithProgress(this@FirebaseRestLoginActivity, binding) }
            }
            recoverPasswordButton.setOnClickListener {
                currentJob = lifecycleScope.launch { recoverPassword(this@FirebaseRestLoginActivity, binding) }
            }

            buttonCreate.isEnabled = false
            val signUpWatcher = SignUpFieldsWatcher(binding)
            newPasswordInput.addTextChangedListener(signUpWatcher)
            nameInput.addTextChangedListener(signUpWatcher)
            buttonCreate.setOnClickListener {
                it.isEnabled = false
                currentJob = lifecycleScope.launch { signUpWithProgress(this@FirebaseRestLoginActivity, binding) }
            }
        }
    }

    /** Sign-in for an address with a password account, else sign-up. */
    suspend fun lookupAccount(email: String) {
        when (val result = restAuth.lookupEmail(email)) {
            is Outcome.Success -> {
                val hasPassword = result.data.allProviders.orEmpty().contains("password")
                binding.emailText.text = email
                binding.signInLayout.visibility = if (hasPassword) View.VISIBLE else View.GONE
                binding.signUpLayout.visibility = if (hasPassword) View.GONE else View.VISIBLE
                binding.lookupLayout.visibility = View.GONE
                binding.emailLayout.visibility = View.VISIBLE
            }
            is Outcome.Failure -> showError(result)
        }
    }

    suspend fun signIn(email: String, password: String) = finishSignIn(restAuth.login(email, password))

    suspend fun signUp(email: String, password: String, name: String) =
        finishSignIn(restAuth.signUpEmail(email, password, name))

    suspend fun signInFb(token: String) = finishSignIn(restAuth.loginFacebook(token))

    suspend fun signInGoogle(token: String) = finishSignIn(restAuth.loginGoogle(token))

    private fun finishSignIn(result: Outcome<FirebaseUserRest>) {
        when (result) {
            is Outcome.Success -> {
                setResult(RESULT_OK)
                finish()
            }
            is Outcome.Failure -> showError(result)
        }
    }

    /** The failure's message is the endpoint's error code for coded errors (e.g. INVALID_PASSWORD). */
    private fun showError(failure: Outcome.Failure) {
        Logger.log(this, "Sign-in failed: $failure")
        UiHelper.showShortResSnackbar(binding.root, FirebaseError.fromString(failure.message).res)
    }

    private fun startFacebookLogin() {
        binding.loginProgress.visibility = View.VISIBLE
        val loginManager = LoginManager.getInstance()
        loginManager.registerCallback(callbackManager, FacebookLoginCallback(this, binding))
        loginManager.logInWithReadPermissions(this, callbackManager, listOf("email", "public_profile"))
    }

    private fun openPrivacyPolicy() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_privacy))))
        } catch (e: ActivityNotFoundException) {
            Logger.log(this, "No app to open the privacy policy: $e")
        }
    }
}
