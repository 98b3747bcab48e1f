/*
 * Exercises UsernameViewModel's username check through a SessionFixture. setUp signs in a new
 * account with an ID token from the sign-in endpoints and gives it the username "ann_1", so that
 * name is taken at the backend. Each test types one name and reads the first state after Loading.
 * Rejections for length or characters are compared with string resources, and an available name
 * with the message returned.
 */
package app.username

import android.app.Application
import android.os.Looper
import app.analytics.Result2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UsernameViewModelTest {
    private val fixture = SessionFixture()
    private lateinit var viewModel: UsernameViewModel

    @Before
    fun setUp() {
        fixture.start()
        // The ApplicationProvider context is the Application itself, so the cast holds.
        viewModel = UsernameViewModel(fixture.context as Application, fixture.session)
        // Login and setUsername run off the main thread while the main looper keeps turning.
        fixture.onDevice {
            fixture.session.login(listOf("password"), fixture.idToken("ann@example.com"))
            fixture.session.setUsername("ann_1")
        }
    }

    @After
    fun tearDown() = fixture.stop()

    /** The state once the availability check (one second later, then the backend) has answered. */
    private fun stateAfterTyping(name: String): Result2<Unit> {
        viewModel.onUsernameChanged("", name)
        val deadline = System.currentTimeMillis() + 10_000
        var state = viewModel.usernameState.value
        // Stops at the first state that is not Loading, or after 10 s; on timeout Loading is
        // returned and the assertion fails on it.
        while (state is Result2.Loading && System.currentTimeMillis() < deadline) {
            // Each pass advances the main looper's clock by a full second, so the delayed check
            // fires in the first pass. The sleep gives the backend call real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            Thread.sleep(10)
            state = viewModel.usernameState.value
        }
        return state
    }

    @Test
    fun tooShortIsRefusedWithoutAsking() {
        // "abc" has 3 characters, one under the minimum of 4 formatted into the message.
        assertEquals(Result2.Failed<Unit>(fixture.context.getString(R.string.username_too_few_characters, 4)), stateAfterTyping("abc"))
    }

    @Test
    fun onlyLettersDigitsAndUnderscore() {
        // The hyphen is the only character outside letters, digits and underscore.
        assertEquals(Result2.Failed<Unit>(fixture.context.getString(R.string.username_illegal_characters)), stateAfterTyping("ann-2"))
    }

    @Test
    fun aNameInUseIsTaken() {
        // "ann_1" is the name setUp gave the signed-in account.
        assertEquals(Result2.Failed<Unit>(fixture.context.getString(R.string.username_taken)), stateAfterTyping("ann_1"))
    }

    @Test
    fun aFreeNameIsAvailable() {
        val state = stateAfterTyping("bob_2")
        // The success message embeds the typed name.
        assertEquals(fixture.context.getString(R.string.username_is_available, "bob_2"), (state as Result2.Complete).message)
    }
}
