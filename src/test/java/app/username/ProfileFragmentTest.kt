/*
 * Drives ProfileFragment inside a ScreenHost and checks that its name-change dialog and
 * stop-drinking button both reach the backend and the session's user. Each test starts the host,
 * shows a fresh fragment and keeps its view, then stops the host afterwards. me() reads the
 * current user directly from the backend through the fixture's API. The assertions compare that
 * backend view with host.session.user.
 */
package app.username

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.contact.ScreenHost
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.R
import se.pelnoto.beer.common.dto.DrinkReqDto
import se.pelnoto.beer.common.dto.UserDto

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    private val host = ScreenHost()
    private lateinit var profile: View

    @Before
    fun setUp() {
        host.start()
        profile = host.show(ProfileFragment.newInstance()).requireView()
    }

    @After
    fun tearDown() = host.stop()

    /**
     * getMe is suspending, hence runBlocking; any response other than NetworkResponse.Success
     * fails the test with a cast error instead of returning a user.
     */
    private fun me(): UserDto = runBlocking { (host.fixture.api.userApi.getMe() as NetworkResponse.Success).body }

    @Test
    fun nicknameFromTheDialogReachesTheBackend() {
        profile.findViewById<View>(R.id.my_info_nickname_change).performClick()
        // Drains the main looper so the click's dialog fragment is committed and its dialog is
        // showing before the lookup below.
        shadowOf(Looper.getMainLooper()).idle()
        // single throws if the activity holds no ProfileFragment or more than one.
        val fragment = host.activity.supportFragmentManager.fragments.single { it is ProfileFragment }
        // The dialog lives in the profile fragment's child fragment manager under this tag, not in
        // the activity's manager.
        val dialog = (fragment.childFragmentManager.findFragmentByTag("ChangeNameDialogFragment") as DialogFragment).dialog as AlertDialog

        // The padded input is expected back as "Anna", so the name must be trimmed somewhere
        // between the dialog and the backend.
        dialog.findViewById<EditText>(R.id.editFriendlyName)!!.setText("  Anna ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The backend is waited on first, then the session, because the save completes
        // asynchronously after the button click.
        host.waitUntil { me().name == "Anna" }
        host.waitUntil { host.session.user.name == "Anna" }
    }

    @Test
    fun stopDrinkingEndsTheDrinkAtTheBackend() {
        // Puts a drink on the user directly at the backend, then copies that user into the store
        // so the session starts with an end pending, as the assertion requires.
        runBlocking { host.fixture.api.userApi.updateDrink(DrinkReqDto(drinkStatus = 2, durationMinutes = 60, drinkName = "")) }
        host.fixture.store.updateFromUser(me())
        assertTrue(host.session.user.isDrinkEndPending())

        profile.findViewById<View>(R.id.my_info_stop_drinking).performClick()

        // A null endTime makes the left side null rather than false, so waiting continues until
        // the backend holds an end time that is not in the future.
        host.waitUntil { me().endTime?.isAfterNow == false }
        // Checked once, right after the backend shows the end, so the session must already be
        // updated by then.
        assertEquals(false, host.session.user.isDrinkEndPending())
    }
}
