/*
 * Tests the nearby screen with two phones that share one Devices instance, each opening
 * NearbyActivity through nearbyScreen and reading the names its RecyclerView shows. setUp must
 * start the devices before any screen opens, and tearDown destroys any screen still open before
 * stopping them. One test checks that the phones find each other and that tapping Bob's row ends
 * up as an incoming request on Bob's account. The other checks that destroying Bob's screen
 * removes him from Ann's list.
 */
package se.pelnoto.beer.app.addcontact.nearby

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.di2.LocaleWrapper
import app.friend_request.Devices
import app.friends.db.FriendsViewModel
import com.haroldadmin.cnradapter.NetworkResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import se.pelnoto.beer.MyApplication
import se.pelnoto.beer.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NearbyActivityTest {
    /**
     * Gives the tests a context, per-user Device objects and onDevice for calls made as a phone;
     * started and stopped around each test.
     */
    private val devices = Devices()
    /**
     * Every opened screen is recorded so tearDown can close the ones a test left running.
     */
    private val screens = mutableListOf<ActivityController<NearbyActivity>>()

    @Before
    fun setUp() {
        // Must come first: the LocaleWrapper on the next line is built from devices.context.
        devices.start()
        // MyApplication sets this when the app starts; LocationActivity reads it.
        MyApplication.localeHelper = LocaleWrapper(devices.context)
    }

    @After
    fun tearDown() {
        // Stopped screens unpublish, so the next test's phones meet only each other.
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Stopped only after the screens are destroyed, so their shutdown still finds the devices
        // running.
        devices.stop()
    }

    /** A phone that opened the nearby screen sharing [name] and [email]. */
    private fun nearbyScreen(name: String, email: String): ActivityController<NearbyActivity> {
        // NearbyActivity.start needs an activity to launch from, and a bare AppCompatActivity is
        // enough.
        val sheet = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        NearbyActivity.start(sheet, name, email)
        // Robolectric records the started intent instead of launching it, so the screen is built
        // from that intent and keeps whatever start put into it.
        val controller = Robolectric.buildActivity(NearbyActivity::class.java, shadowOf(sheet).nextStartedActivity).setup()
        // Runs the work the screens posted to the main thread, so the lists are filled before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle()
        screens += controller
        return controller
    }

    private fun names(list: RecyclerView): List<CharSequence> {
        // Measures and lays out a 1000 by 2000 box so the RecyclerView binds its holders. Without
        // this, findViewHolderForAdapterPosition returns null and the !! below throws. Only rows
        // that fit inside 2000 px get a holder.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(android.R.id.text1).text
        }
    }

    @Test
    fun phonesSeeEachOtherAndATapSendsTheRequest() {
        val ann = devices.Device("ann@example.com")
        val bob = devices.Device("bob@example.com")
        // Any FriendsViewModel resolved from Koin after this line is built on Ann's repositories
        // and session.
        loadKoinModules(module { viewModel { FriendsViewModel(devices.context as Application, ann.friends, ann.sync, ann.session, ann.chat) } })
        val annScreen = nearbyScreen("Ann", "ann@example.com")
        val bobScreen = nearbyScreen("Bob", "bob@example.com")
        val annList = annScreen.get().findViewById<RecyclerView>(R.id.nearby_recycler_view)

        assertEquals(listOf("Bob"), names(annList))
        assertEquals(listOf("Ann"), names(bobScreen.get().findViewById(R.id.nearby_recycler_view)))

        // Row 0 is Bob, as the assertion above showed.
        annList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val deadline = System.currentTimeMillis() + 10_000
        var incoming: List<String> = emptyList()
        // Polls for up to 10 s of wall time. Each round advances the main looper by 100 ms and
        // then asks the server, as Bob, for his incoming requests. A response that is not Success
        // fails the test at the cast.
        while (incoming.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            incoming = devices.onDevice { (bob.client.userApi.getIncomingRequests() as NetworkResponse.Success).body.map { it.email } }
        }
        // If the deadline passes first, incoming is still empty and this assertion fails.
        assertEquals(listOf("ann@example.com"), incoming)
    }

    @Test
    fun aPhoneLeavingIsLost() {
        val annScreen = nearbyScreen("Ann", "ann@example.com")
        val bobScreen = nearbyScreen("Bob", "bob@example.com")
        val annList = annScreen.get().findViewById<RecyclerView>(R.id.nearby_recycler_view)
        assertEquals(listOf("Bob"), names(annList))

        // Takes Bob's screen through its whole lifecycle down to destroy.
        bobScreen.pause().stop().destroy()
        // Lets Ann's screen handle the loss before her list is laid out again.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<CharSequence>(), names(annList))
    }
}
