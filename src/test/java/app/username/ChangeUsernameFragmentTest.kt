/*
 * Drives ChangeUsernameFragment in a Robolectric activity, with SessionFixture signed in. Each
 * test types a username and lets the main looper's clock run until the delayed availability check
 * and the screen's close have fired. It then checks the local UserStore and the backend's public
 * user info. UsernameViewModel is added to the Koin context that fixture.start() opened, so it has
 * to be loaded after start().
 */
package app.username

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.haroldadmin.cnradapter.NetworkResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChangeUsernameFragmentTest {
    private val fixture = SessionFixture()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        fixture.start()
        // loadKoinModules adds to a running Koin application, so it only works once
        // fixture.start() has run.
        loadKoinModules(module { viewModel { UsernameViewModel(fixture.context as Application, fixture.session) } })
        // Every test starts signed in, so username changes go to the backend with a valid session.
        fixture.onDevice { fixture.session.login(listOf("password"), fixture.idToken("ann@example.com")) }
    }

    @After
    fun tearDown() = fixture.stop()

    private fun open(currentUsername: String?): View {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commit is asynchronous and the idle below runs it. addToBackStack gives the close
        // something to pop, which the tests observe as a back stack count of zero.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ChangeUsernameFragment.newInstance(currentUsername))
            .addToBackStack(null)
            .commit()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(android.R.id.content)
    }

    /** Lets the main looper's clock run (the one-second check, the 500 ms close) until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // idleFor moves the looper's clock forward 100 ms per round, so delayed tasks fire.
            // The loop is bounded by ten seconds of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    private fun publicUsername(name: String): String? =
        fixture.onDevice { (fixture.api.userApi.getPublicUserInfo(name) as? NetworkResponse.Success)?.body?.username }

    @Test
    fun aFreeNameIsSavedAndTheScreenCloses() {
        val view = open(null)
        val result = view.findViewById<TextView>(R.id.change_username_input_result)

        view.findViewById<TextView>(R.id.change_username_input).text = "bob_2"
        // The result label shows the "available" text only after the delayed check has passed.
        waitUntil { result.text == fixture.context.getString(R.string.username_is_available, "bob_2") }
        view.findViewById<Button>(R.id.change_username_save).performClick()
        waitUntil { activity.supportFragmentManager.backStackEntryCount == 0 }

        assertEquals("bob_2", fixture.store.getUserState().value.username)
        assertEquals("bob_2", publicUsername("bob_2"))
    }

    @Test
    fun theSameNameInOtherCaseClosesWithoutSaving() {
        fixture.onDevice { fixture.session.setUsername("ann_1") }
        val view = open("ann_1")
        val save = view.findViewById<Button>(R.id.change_username_save)

        view.findViewById<TextView>(R.id.change_username_input).text = "ANN_1"
        shadowOf(Looper.getMainLooper()).idle()
        // An input that differs only in letter case still enables save.
        assertTrue(save.isEnabled)
        save.performClick()
        waitUntil { activity.supportFragmentManager.backStackEntryCount == 0 }

        // The backend still holds the lower-case name, so closing sent no change.
        assertEquals("ann_1", publicUsername("ann_1"))
    }

    @Test
    fun aBlankNameRemovesTheUsername() {
        fixture.onDevice { fixture.session.setUsername("ann_1") }
        val view = open("ann_1")

        view.findViewById<TextView>(R.id.change_username_input).text = ""
        // Empty input also enables save once the check has run.
        waitUntil { view.findViewById<Button>(R.id.change_username_save).isEnabled }
        view.findViewById<Button>(R.id.change_username_save).performClick()
        waitUntil { activity.supportFragmentManager.backStackEntryCount == 0 }

        assertEquals(null, fixture.store.getUserState().value.username)
        // The old name no longer resolves on the backend, so the username was removed there as
        // well as locally.
        assertEquals(null, publicUsername("ann_1"))
    }
}
