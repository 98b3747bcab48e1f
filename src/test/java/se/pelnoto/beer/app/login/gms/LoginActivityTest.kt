/*
 * Drives the FirebaseUI login screen under Robolectric against the backend that LoginScreens
 * starts, with no flavour definitions of its own. setUp resets FirebaseAuth's shared state and
 * gives it a token factory, so each Firebase user gets an ID token that the backend login accepts.
 * Each test builds the screen and passes it through FirebaseUI with signIn. It then runs the
 * screen through pause, stop, restart and resume, which plays the user leaving for the mail app
 * and coming back. waitFor runs the main looper until the screen shows the state the test expects.
 */
package se.pelnoto.beer.app.login.gms

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import se.pelnoto.beer.MainActivity
import se.pelnoto.beer.R
import se.pelnoto.beer.app.login.LoginScreens
import se.pelnoto.beer.app.login.snackbarText
import se.pelnoto.beer.app.login.waitFor

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * An empty module, so only the definitions common to LoginScreens are loaded.
     */
    private val screens = LoginScreens(module { })
    /**
     * Holds one ID token per email: getOrPut returns the same token each time one user asks again,
     * and a test can overwrite an entry to hand out another.
     */
    private val tokens = mutableMapOf<String, String>()

    @Before
    fun setUp() {
        // Reset before start so that no user or token factory from an earlier test carries over.
        FirebaseAuth.reset()
        screens.start()
        // The Firebase user's ID token is one the backend's login takes: the stand-in's sign-in
        // endpoints issue it for the same email.
        FirebaseAuth.tokenFactory = FirebaseAuth.TokenFactory { user -> tokens.getOrPut(user.email) { screens.fixture.idToken(user.email) } }
    }

    @After
    fun tearDown() {
        // The fixture is stopped first and FirebaseAuth is reset after it, the reverse of setUp.
        screens.stop()
        FirebaseAuth.reset()
    }

    @Test
    fun aNewEmailWaitsForItsVerificationThenLogsInToTheBackend() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val screen = controller.get()
        signIn(controller, SignInActivity.EXTRA_EMAIL to "ann@example.com")
        // The Continue button's label changing to the open-email action is the sign that the
        // verification step has been reached.
        waitFor("the verification mail") { screen.getString(R.string.action_open_email) == screen.continueButton.text.toString() }
        assertEquals(screen.getString(R.string.login_help_text_verification_email_sent, "ann@example.com"), screen.helpText.text.toString())
        assertEquals(View.VISIBLE, screen.resendButton.visibility)
        // The email is not verified yet, so no backend user may exist for it.
        assertNull(screens.backend.userId("ann@example.com"))

        // The user opens the mail's link, then comes back to the app.
        assertTrue(FirebaseAuth.verifyEmail("ann@example.com"))
        // This lifecycle round trip is the return from the mail app, after which the screen checks
        // the verification again.
        controller.pause().stop().restart().resume()
        // The screen finishes once the backend login has gone through and it has handed off.
        waitFor("the backend login") { screen.isFinishing }
        assertNotNull(screens.backend.userId("ann@example.com"))
        // The backend login leaves a JWT in the session's user state.
        assertTrue(screens.fixture.store.getUserState().value.hasJwtToken())
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun aBackendLoginThatFailsShowsItsErrorAndUnlocksTheScreen() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val screen = controller.get()
        signIn(controller, SignInActivity.EXTRA_EMAIL to "ann@example.com")
        waitFor("the verification mail") { screen.getString(R.string.action_open_email) == screen.continueButton.text.toString() }
        assertTrue(FirebaseAuth.verifyEmail("ann@example.com"))
        // Replaces the cached token with one the fixture issues now, after the email was verified.
        tokens["ann@example.com"] = screens.fixture.idToken("ann@example.com")

        // The backend can't be reached when the user comes back from the mail.
        screens.backend.stop()
        controller.pause().stop().restart().resume()
        waitFor("the error") { snackbarText(screen) != null }
        // Continue is enabled again, so the user can retry.
        assertTrue(screen.continueButton.isEnabled)
    }

    @Test
    fun aFailedSignInShowsItsErrorAndUnlocksTheScreen() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val screen = controller.get()
        // A provider the screen did not offer: the sign-in screen answers with a provider error.
        signIn(controller, SignInActivity.EXTRA_EMAIL to "bo@example.com", SignInActivity.EXTRA_PROVIDER to "github.com")
        waitFor("the error") { snackbarText(screen) != null }
        // An unoffered provider maps to the generic provider error string.
        assertEquals(screen.getString(R.string.error_provider_error), snackbarText(screen))
        assertTrue(screen.continueButton.isEnabled)
        // The failed sign-in leaves no Firebase user behind.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    /** Taps Continue and runs the FirebaseUI screen it opens with [extras], handing its result back. */
    private fun signIn(controller: ActivityController<LoginActivity>, vararg extras: Pair<String, String>) {
        val screen = controller.get()
        // The click opens FirebaseUI for a result; Robolectric only records the request.
        screen.continueButton.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        // The extras go into the recorded intent itself, so both SignInActivity and the later
        // receiveResult see them.
        val intent = request.intent.also { i -> extras.forEach { (k, v) -> i.putExtra(k, v) } }
        // The login screen is paused and stopped as it would be while another activity covers it.
        controller.pause().stop()
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        // SignInActivity must have finished during setup; otherwise it has no result code or
        // result intent to hand back.
        assertTrue(signIn.isFinishing)
        // The result is delivered against the original request intent so that the screen matches
        // it to its request; Robolectric does not route results between separately built
        // activities.
        shadowOf(screen).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        // The screen comes back to the foreground after the result, as it would in the app.
        controller.restart().resume()
    }

    /**
     * These getters look the view up on every access rather than caching it.
     */
    private val Activity.continueButton get() = findViewById<Button>(R.id.login_continue_button)
    private val Activity.helpText get() = findViewById<TextView>(R.id.login_help_text)
    private val Activity.resendButton get() = findViewById<Button>(R.id.login_resend_email_button)
}
