/*
 * Runs the friend request screens for two devices: Ann sends a request by username from
 * AddByUsernameFragment, Bob accepts it in FriendRequestsFragment, and then both sides' request
 * and friend lists are checked. A second test stops the backend and expects an error snackbar.
 * Each screen acts as the device whose session, friends and sync its Koin view model was built
 * with. waitUntil drives the paused main looper in 100 ms steps, so debounced input and coroutines
 * resuming on main get to run.
 */
package app.friend_request

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.friend_request.list.FriendRequestsFragment
import app.friendrequests.viewmodel.FriendRequestLists
import app.friendrequests.viewmodel.FriendRequestViewModel
import app.friends.AddByUsernameFragment
import app.friends.AddFriendViewModel
import app.ui.QrCodeGenerator
import app.username.MainViewModel
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.flow.first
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
import se.pelnoto.beer.app.login.freshSnackbarManager
import se.pelnoto.beer.app.login.snackbarText
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FriendRequestsTest {
    private val devices = Devices()

    @Before
    fun setUp() = devices.start()

    @After
    fun tearDown() = devices.stop()

    /** Lets the main looper's clock run (debounce, coroutines resuming on main) until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // A wall-clock cap of 10 seconds, apart from the simulated looper time.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    /**
     * Each call builds a new activity, so the two screens act as separate phones.
     */
    private fun screen(fragment: Fragment): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /**
     * Syncs both lists from the server before taking the first emission from a new view model, so
     * the result matches the server's state at that moment.
     */
    private fun requestsOf(device: Devices.Device): FriendRequestLists = devices.onDevice {
        val viewModel = FriendRequestViewModel(device.friends, device.sync, device.session)
        device.sync.syncIncomingRequests()
        device.sync.syncOutgoingRequests()
        viewModel.friendRequests.first()
    }

    @Test
    fun sentByUsernameAndAcceptedUpdatesBothLists() {
        val ann = devices.Device("ann@example.com")
        val bob = devices.Device("bob@example.com")
        // Bob gets a username so that Ann can find him by it.
        devices.onDevice { bob.session.setUsername("bob_2") }

        val app = devices.context as Application
        loadKoinModules(module {
            // Ann's screens get view models built on Ann's session, friends and databases, and
            // Bob's requests screen gets one built on Bob's.
            viewModel { MainViewModel(app, ann.session, ann.db, ann.chatDb, ann.historyDb, QrCodeGenerator(QRCodeWriter())) }
            viewModel { AddFriendViewModel(app, ann.friends) }
            viewModel { FriendRequestViewModel(bob.friends, bob.sync, bob.session) }
        })

        // Ann finds Bob by his username and sends the request.
        val annPhone = screen(AddByUsernameFragment.newInstance())
        val input = annPhone.findViewById<TextView>(R.id.add_by_username_username_input)
        val send = annPhone.findViewById<Button>(R.id.add_by_username_send_request)
        input.text = "bob_2"
        // The send button is enabled only once the screen has processed the typed username.
        waitUntil { send.isEnabled }
        send.performClick()
        // An emptied input marks the request as sent.
        waitUntil { input.text.isEmpty() }
        assertEquals(listOf("bob@example.com"), requestsOf(ann).outgoing.map { it.email })

        // Bob's requests screen lists Ann; he accepts.
        val list = screen(FriendRequestsFragment.newInstance()).findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter?.itemCount == 2 }
        // Measuring and laying out by hand gives the list a 1000 x 2000 size so its rows are bound
        // and position 1 has a view holder.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // Position 1 holds Ann's request row.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("ann@example.com", row.findViewById<TextView>(R.id.friend_request_name).text)
        row.findViewById<TextView>(R.id.friend_request_button_accept).performClick()
        // The list empties once Bob has accepted.
        waitUntil { list.adapter?.itemCount == 0 }

        assertTrue(requestsOf(bob).incoming.isEmpty())
        assertTrue(requestsOf(ann).outgoing.isEmpty())
        assertEquals(listOf(ann.id), devices.onDevice { bob.friends.getAllFriends() }.map { it.id })
        // Bob's friends already include Ann after accepting; Ann's side is pruned before her
        // friends are read, and then includes Bob.
        devices.onDevice { ann.friends.pruneFriends(onlyDrinking = false) }
        assertEquals(listOf(bob.id), devices.onDevice { ann.friends.getAllFriends() }.map { it.id })
    }

    @Test
    fun requestsThatCannotBeFetchedSayItOnTheScreen() {
        val bob = devices.Device("bob@example.com")
        loadKoinModules(module { viewModel { FriendRequestViewModel(bob.friends, bob.sync, bob.session) } })
        // The backend is stopped before the screen opens, so the screen's first fetch fails.
        devices.fixture.backend.stop()
        // Resets the snackbar manager before the screen opens, so the snackbar text read below
        // comes from this screen.
        freshSnackbarManager()

        val phone = screen(FriendRequestsFragment.newInstance())

        val error = phone.getString(R.string.friend_requests_error_could_not_fetch)
        // Passes once the shown snackbar text equals the could-not-fetch string.
        waitUntil { snackbarText(phone) == error }
    }
}
