/*
 * Opens ContactBottomSheet in a given mode on a ScreenHost activity, with ann signed in through
 * the google.com provider. Each test clicks one option and then reads the mail intent that was
 * wrapped in a chooser. The tests check the recipient, the subject, and which report text the body
 * carries. They also check which option each mode hides: the sign-in problem entry in OTHER mode,
 * and the issue report in SIGN_IN mode.
 */
package app.contact

import android.content.Intent
import android.os.Looper
import android.view.View
import app.contact.ContactBottomSheet.ContactMode
import app.username.SessionFixture
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.R

@RunWith(RobolectricTestRunner::class)
class ContactBottomSheetTest {
    private val host = ScreenHost()

    @Before
    fun setUp() {
        host.start()
        // Signing in with provider "google.com" and the host's email is what the report body is
        // later checked against.
        FirebaseAuth.getInstance().signInWithProvider(host.email, "google.com", "Ann")
    }

    @After
    fun tearDown() = host.stop()

    private fun open(mode: ContactMode): View {
        val sheet = ContactBottomSheet.createContactSheet(mode)
        sheet.show(host.activity.supportFragmentManager, "ContactBwmFragment")
        // Idling runs the dialog's fragment transaction, so requireView has a view to return.
        shadowOf(Looper.getMainLooper()).idle()
        return sheet.requireView()
    }

    /** The mail the chooser was started with. */
    private fun sentMail(): Intent {
        // nextStartedActivity removes the intent it returns, so each call sees the next started
        // activity.
        val chooser = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The suppression covers the String-only getParcelableExtra overload, which is deprecated
        // on newer API levels.
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun issueMailCarriesTheFullReport() {
        val sheet = open(ContactMode.OTHER)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.contact_bwm_sign_up_trouble).visibility)

        sheet.findViewById<View>(R.id.contact_bwm_report_issue).performClick()

        val mail = sentMail()
        assertArrayEquals(arrayOf("info+issue@support.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Report issue", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.contains("email: ${host.email}"))
        // The account signed in through google.com in setUp is reported as verified.
        assertTrue(body.contains("provider: google.com, verified: true"))
        assertTrue(body.contains("push token: ${SessionFixture.FixedToken.TOKEN}"))
        assertTrue(body.contains("** Device info **"))
    }

    @Test
    fun businessInquiryGoesWithoutReport() {
        open(ContactMode.OTHER).findViewById<View>(R.id.contact_bwm_business_inquiry).performClick()

        val mail = sentMail()
        assertArrayEquals(arrayOf("info+business_inquiry@support.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // A business inquiry mail has no EXTRA_TEXT, so no user report goes with it.
        assertFalse(mail.hasExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun signInModeOffersTheSignInProblemMail() {
        val sheet = open(ContactMode.SIGN_IN)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.contact_bwm_report_issue).visibility)

        sheet.findViewById<View>(R.id.contact_bwm_sign_up_trouble).performClick()

        val mail = sentMail()
        assertArrayEquals(arrayOf("info+sign_in_problem@support.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Sign in problem", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("*** User details ***"))
    }
}
