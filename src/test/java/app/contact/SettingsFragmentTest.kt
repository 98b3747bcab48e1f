/*
 * Drives the settings screen inside a ScreenHost and checks three preferences end to end: logout,
 * account deletion behind a confirmation dialog, and the language list. Before each test the host
 * starts and shows a new SettingsFragment, and after each test it stops, so session and backend
 * state do not carry over between tests. Both session tests wait until the local user holds no JWT
 * token before they check the backend side.
 */
package app.contact

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.di2.LocaleWrapper
import android.os.Looper
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.R

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private val host = ScreenHost()
    private lateinit var settings: SettingsFragment

    @Before
    fun setUp() {
        host.start()
        settings = host.show(SettingsFragment())
    }

    @After
    fun tearDown() = host.stop()

    /**
     * Looks a preference up through the string resource that holds its key; the !! makes a missing
     * key fail the test here rather than at the click.
     */
    private fun preference(key: Int): Preference = settings.findPreference(settings.getString(key))!!

    @Test
    fun logoutEndsTheSession() {
        // Read before the click, because logout clears the stored token.
        val token = host.session.user.jwtToken

        preference(R.string.prefs_key_logout).performClick()

        host.waitUntil { !host.session.user.hasJwtToken() }
        // The backend ended the session too: its token no longer opens it.
        val me = Request.Builder().url(host.fixture.backend.apiBaseUrl + "me").header("Authorization", "Bearer $token").build()
        // A 401 for the old bearer token on the "me" endpoint shows the server ended the session
        // as well; use closes the response body.
        assertEquals(401, OkHttpClient().newCall(me).execute().use { it.code })
    }

    @Test
    fun deleteAccountAfterTheConfirmDialog() {
        preference(R.string.prefs_key_delete_account).performClick()
        // Runs the queued main-thread work so the dialog fragment is attached before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (settings.childFragmentManager.findFragmentByTag("delete_tag") as DialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        host.waitUntil { !host.session.user.hasJwtToken() }
        // Null means the backend no longer has a user id for the host's email.
        assertNull(host.fixture.backend.userId(host.email))
    }

    @Test
    fun languageChangeAppliesToTheConfiguration() {
        val language = preference(R.string.prefs_key_language) as ListPreference
        // What the list dialog does with the picked entry: the listener first, then the value.
        if (language.callChangeListener("2")) language.value = "2"

        // The activity recreates itself in the new language.
        host.waitUntil { host.activity.isDestroyed }

        // The preference writes its value to default shared preferences under the key "language".
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(host.activity).getString("language", null))
        val context = host.fixture.context
        // The test expects the stored value "2" to make LocaleWrapper put Locale.GERMAN first in
        // the wrapped context's configuration.
        assertEquals(Locale.GERMAN, LocaleWrapper(context).wrapContext(context).resources.configuration.locales[0])
    }
}
