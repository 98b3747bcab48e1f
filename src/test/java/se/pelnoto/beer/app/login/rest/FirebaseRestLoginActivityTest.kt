/*
 * Tests the REST-based Firebase sign-in screen against the identity toolkit endpoints of
 * BackendStub. Koin is started here directly rather than through LoginScreens. setUp starts the
 * stub and points FirebaseRest at it. It then registers FirebaseRest, PreferenceStore and a
 * FirebaseAuthRest as the UserRepository, and keeps that same singleton as auth so tests can read
 * the signed-in user or sign up and log out without the screen. Each test opens the screen with
 * lookUp and then fills in the sign-up or sign-in form. It waits until the activity finishes or
 * shows an error.
 */
package se.pelnoto.beer.app.login.rest

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import androidx.test.core.app.ApplicationProvider
import account.UserRepository
import app.converters.PreferenceStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import se.pelnoto.beer.R
import se.pelnoto.beer.app.login.snackbarText
import se.pelnoto.beer.app.login.waitFor
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class FirebaseRestLoginActivityTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own stub with no users
     * or mails from other tests.
     */
    private val backend = BackendStub()
    private lateinit var auth: FirebaseAuthRest

    @Before
    fun setUp() {
        backend.start()
        // A static override: FirebaseRest sends requests to the stub while it is set, and tearDown
        // clears it again.
        FirebaseRest.baseUrlOverride = backend.identityToolkitBaseUrl
        val koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(module {
                single { FirebaseRest(androidContext()) }
                single { PreferenceStore(androidContext()) }
                // Bound as UserRepository as a single, so the screen and this test resolve the
                // same instance.
                single<UserRepository> { FirebaseAuthRest() }
            })
        }.koin
        // The cast gives access to signUpEmail, which the tests use to create accounts directly.
        auth = koin.get<UserRepository>() as FirebaseAuthRest
    }

    @After
    fun tearDown() {
        // Koin, the override and the stub are torn down in the reverse of the order setUp made
        // them.
        stopKoin()
        FirebaseRest.baseUrlOverride = null
        backend.stop()
    }

    @Test
    fun aNewEmailSignsUpWithItsNameAndLaterSignsInWithItsPassword() {
        val signUp = lookUp("ann@example.com")
        // An address the stub doesn't know brings up the sign-up form and hides the sign-in form.
        assertEquals(View.VISIBLE, signUp.binding.signUpLayout.visibility)
        assertEquals(View.GONE, signUp.binding.signInLayout.visibility)
        signUp.binding.nameInput.setText("Ann")
        signUp.binding.newPasswordInput.setText("secret1")
        signUp.binding.buttonCreate.performClick()
        waitFor("sign-up") { signUp.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).resultCode)
        // The uid is kept so the later sign-in can be checked to land on the same account.
        val uid = auth.user!!.uid
        assertEquals("Ann", auth.user!!.displayName)
        // logout clears auth.user, so the second look-up starts signed out.
        runBlocking { auth.logout() }

        val signIn = lookUp("ann@example.com")
        // The address is now known, so the look-up shows the sign-in form instead.
        assertEquals(View.VISIBLE, signIn.binding.signInLayout.visibility)
        assertEquals(View.GONE, signIn.binding.signUpLayout.visibility)
        signInWith(signIn, "secret1")
        waitFor("sign-in") { signIn.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        assertEquals(uid, auth.user!!.uid)
    }

    @Test
    fun aWrongPasswordShowsTheMappedErrorAndStaysSignedOut() {
        // The account is created and signed out through the repository, so only the screen's
        // sign-in path runs.
        runBlocking { auth.signUpEmail("bo@example.com", "secret1", "Bo") }
        runBlocking { auth.logout() }

        val screen = lookUp("bo@example.com")
        signInWith(screen, "wrong-password")
        waitFor("the error") { snackbarText(screen) != null }
        // The stub's password error reaches the user as the FirebaseUI invalid-password string.
        assertEquals(screen.getString(R.string.fui_error_invalid_password), snackbarText(screen))
        assertFalse(screen.isFinishing)
        assertNull(auth.user)
        // The button is usable again for the next try.
        assertTrue(screen.binding.buttonSignIn.isEnabled)
    }

    @Test
    fun passwordRecoverySendsTheResetMailAndTheNewPasswordSignsIn() {
        runBlocking { auth.signUpEmail("cy@example.com", "secret1", "Cy") }
        runBlocking { auth.logout() }

        val screen = lookUp("cy@example.com")
        // Recovery sends the reset mail and then shows a dialog with the recover-password title.
        screen.binding.recoverPasswordButton.performClick()
        waitFor("the reset dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(screen.getString(R.string.fui_title_recover_password_activity), shadowOf(dialog).title)
        // single() fails the test unless the stub recorded exactly one mail for the address.
        val mail = backend.sentEmails("cy@example.com").single()
        assertEquals("PASSWORD_RESET", mail.requestType)

        // Applying the out-of-band code with a new password acts as following the reset link; it
        // returns true when the stub accepted it.
        assertTrue(backend.applyOobCode(mail.oobCode, "secret2"))
        // The screen still shows the sign-in form, so the new password is entered right there.
        signInWith(screen, "secret2")
        waitFor("sign-in") { screen.isFinishing }
        assertEquals("cy@example.com", auth.user!!.email)
    }

    /** Opens the screen, picks email and looks the address up. */
    private fun lookUp(email: String): FirebaseRestLoginActivity {
        val screen = Robolectric.buildActivity(FirebaseRestLoginActivity::class.java).setup().get()
        // Picks the email option before the look-up field is filled in.
        screen.binding.emailLogin.performClick()
        screen.binding.emailLookupInput.setText(email)
        screen.binding.buttonLookup.performClick()
        // emailLayout turning visible is the cue that the look-up answered; callers then check
        // which form is shown.
        waitFor("the look-up") { screen.binding.emailLayout.visibility == View.VISIBLE }
        return screen
    }

    /**
     * Only enters the password and clicks, because callers wait for different outcomes.
     */
    private fun signInWith(screen: FirebaseRestLoginActivity, password: String) {
        screen.binding.signInPasswordInput.setText(password)
        screen.binding.buttonSignIn.performClick()
    }
}
