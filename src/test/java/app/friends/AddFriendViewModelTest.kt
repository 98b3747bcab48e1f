/*
 * Drives AddFriendViewModel's username search for Ann and reads its uiState once the lookup has
 * settled. Names it skips stay Idle. Names it looks up and refuses end as Failed, carrying a
 * formatted message.
 */
package app.friends

import android.app.Application
import android.os.Looper
import app.analytics.Result2
import app.friend_request.Devices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.R
import se.pelnoto.beer.common.dto.AddFriendRequest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddFriendViewModelTest {
    private val devices = Devices()
    private lateinit var ann: Devices.Device
    private lateinit var viewModel: AddFriendViewModel

    @Before
    fun setUp() {
        devices.start()
        ann = devices.Device("ann@example.com")
        viewModel = AddFriendViewModel(devices.context as Application, ann.friends)
    }

    @After
    fun tearDown() = devices.stop()

    /** The state once the debounced lookup (one second, then the backend) has answered. */
    private fun stateAfterTyping(name: String): Result2<*> {
        viewModel.searchUsername(name)
        val deadline = System.currentTimeMillis() + 10_000
        // Each pass idles a simulated 200 ms and sleeps briefly in real time, so backend calls off
        // the main thread can progress. The do-while gives the debounce at least one pass before
        // Loading is checked, and ten real seconds bound the wait.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(5)
        } while (viewModel.uiState.value is Result2.Loading && System.currentTimeMillis() < deadline)
        return viewModel.uiState.value
    }

    @Test
    fun shortOrOddNamesAreNotLookedUp() {
        // A three-letter name and a name with a hyphen are expected to be left alone rather than
        // looked up.
        assertTrue(stateAfterTyping("bob") is Result2.Idle)
        assertTrue(stateAfterTyping("bob-2") is Result2.Idle)
    }

    @Test
    fun unknownNamesAndFriendsAreRefused() {
        val context = devices.context
        assertEquals(Result2.Failed<Any>(context.getString(R.string.add_friend_no_such_username, "nobody")), stateAfterTyping("nobody"))

        val bob = devices.Device("bob@example.com")
        // Bob gets the username bob_2, requests go both ways, and Ann's friend list is refreshed.
        // After that, the lookup of bob_2 has to report him as already a friend.
        devices.onDevice {
            bob.session.setUsername("bob_2")
            ann.client.userApi.addFriendRequest(AddFriendRequest("bob@example.com", null, "Ann"))
            bob.client.userApi.addFriendRequest(AddFriendRequest("ann@example.com", null, "Bob"))
            ann.friends.pruneFriends(onlyDrinking = false)
        }
        assertEquals(Result2.Failed<Any>(context.getString(R.string.add_friend_already_friends, "bob_2")), stateAfterTyping("bob_2"))
    }
}
