/*
 * Runs the REST login screen end to end on LoginScreens, whose flavour module adds FirebaseRest
 * and a FirebaseAuthRest as the UserRepository. The first test goes from Continue through the REST
 * sign-in screen, where it signs up a new email. It then reaches the verification mail and, once
 * the mail is applied, the backend login and MainActivity. The second test hands the screen a
 * canceled result carrying an error, with no sign-in screen built.
 */
package se.pelnoto.beer.app.login.rest

import account.UserRepository
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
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
import se.pelnoto.beer.MainActivity
import se.pelnoto.beer.R
import se.pelnoto.beer.app.login.LoginScreens
import se.pelnoto.beer.app.login.snackbarText
import se.pelnoto.beer.app.login.waitFor

@RunWith(RobolectricTestRunner::class)
class RestLoginActivityTest {
    /**
     * These definitions are loaded together with the common ones of LoginScreens in one
     * loadKoinModules call.
     */
    private val screens = LoginScreens(module {
        single { FirebaseRest(ApplicationProvider.getApplicationContext()) }
        single<UserRepository> { FirebaseAuthRest() }
    })

    @Before
    fun setUp() {
        screens.start()
        // Taken from the started fixture's backend after start(); tearDown clears it before the
        // fixture stops.
        FirebaseRest.baseUrlOverride = screens.backend.identityToolkitBaseUrl
    }

    @After
    fun tearDown() {
        FirebaseRest.baseUrlOverride = null
        screens.stop()
    }

    @Test
    fun aSignUpWaitsForTheVerifiedEmailThenLogsInToTheBackend() {
        val controller = Robolectric.buildActivity(RestLoginActivity::class.java).setup()
        val screen = controller.get()
        screen.binding.continueButton.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        // Continue opens the REST sign-in screen for a result.
        assertEquals(FirebaseRestLoginActivity::class.java.name, request.intent.component!!.className)

        // The REST sign-in screen in front: sign up a new email.
        controller.pause().stop()
        // Built from the recorded request intent, so the sign-in screen gets whatever extras the
        // login screen put there.
        val signUp = Robolectric.buildActivity(FirebaseRestLoginActivity::class.java, request.intent).setup().get()
        signUp.binding.emailLogin.performClick()
        signUp.binding.emailLookupInput.setText("ann@example.com")
        signUp.binding.buttonLookup.performClick()
        // A new email goes straight to the sign-up form.
        waitFor("the look-up") { signUp.binding.signUpLayout.visibility == View.VISIBLE }
        signUp.binding.nameInput.setText("Ann")
        signUp.binding.newPasswordInput.setText("secret1")
        signUp.binding.buttonCreate.performClick()
        waitFor("the sign-up") { signUp.isFinishing }
        // Robolectric does not route results between separately built activities, so the sign-up
        // result is handed back by hand before the screen resumes.
        shadowOf(screen).receiveResult(request.intent, shadowOf(signUp).resultCode, shadowOf(signUp).resultIntent)
        controller.restart().resume()

        waitFor("the verification mail") { screen.binding.continueButton.text == screen.getString(R.string.action_open_email) }
        assertEquals(screen.getString(R.string.login_help_text_verification_email_sent, "ann@example.com"), screen.binding.helpText.text.toString())
        val mail = screens.backend.sentEmails("ann@example.com").single()
        // The single mail sent for the address is a verification mail, and no backend user exists
        // before it is applied.
        assertEquals("VERIFY_EMAIL", mail.requestType)
        assertNull(screens.backend.userId("ann@example.com"))

        // The user opens the mail's link, then comes back to the app.
        assertTrue(screens.backend.applyOobCode(mail.oobCode))
        // The return from the mail app, after which the screen checks the verification again and
        // logs in to the backend.
        controller.pause().stop().restart().resume()
        waitFor("the backend login") { screen.isFinishing }
        assertNotNull(screens.backend.userId("ann@example.com"))
        assertTrue(screens.fixture.store.getUserState().value.hasJwtToken())
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFacebookErrorFromTheSignInScreenIsShown() {
        val controller = Robolectric.buildActivity(RestLoginActivity::class.java).setup()
        val screen = controller.get()
        screen.binding.continueButton.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        // A canceled result whose intent carries the FIREBASE_FACEBOOK_ERROR action and a message
        // extra; the screen shows that message word for word.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED,
            Intent(FIREBASE_FACEBOOK_ERROR).putExtra(FACEBOOK_ERROR_MESSAGE, "Facebook said no"))
        waitFor("the error") { snackbarText(screen) != null }
        assertEquals("Facebook said no", snackbarText(screen))
        // After the error, Continue is usable again.
        assertTrue(screen.binding.continueButton.isEnabled)
    }
}
