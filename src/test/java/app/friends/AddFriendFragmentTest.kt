/*
 * Shows the add-friend sheet on a bare AppCompatActivity, with its view models bound through Koin
 * to Ann's session, databases and friend services from Devices. It then checks the two ways a
 * friend is added: sharing an invite link and scanning an address. setUp starts the devices and
 * sets Ann's name before the modules are loaded and the sheet is shown, and idling the main looper
 * lets the sheet finish showing before a test clicks in it.
 */
package app.friends

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.friend_request.Devices
import app.friends.db.FriendsViewModel
import app.ui.QrCodeGenerator
import app.ui.ToastHelper
import app.username.MainViewModel
import com.google.zxing.client.android.Intents
import com.google.zxing.qrcode.QRCodeWriter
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
import se.pelnoto.beer.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddFriendFragmentTest {
    private val devices = Devices()
    private lateinit var ann: Devices.Device
    private lateinit var activity: AppCompatActivity
    private lateinit var sheet: AddFriendFragment

    @Before
    fun setUp() {
        devices.start()
        ann = devices.Device("ann@example.com")
        // The link test expects this name encoded as Ann%20%26%20Co, with the space as %20 and the
        // ampersand as %26.
        devices.onDevice { ann.session.setUserName("Ann & Co") }
        val app = devices.context as Application
        loadKoinModules(module {
            viewModel { MainViewModel(app, ann.session, ann.db, ann.chatDb, ann.historyDb, QrCodeGenerator(QRCodeWriter())) }
            viewModel { FriendsViewModel(app, ann.friends, ann.sync, ann.session, ann.chat) }
            single { ToastHelper() }
        })
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        sheet = AddFriendFragment.newInstance() as AddFriendFragment
        sheet.show(activity.supportFragmentManager, "AddFriendFragment")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = devices.stop()

    @Test
    fun inviteLinkCarriesTheUserAndReadsBack() {
        sheet.requireView().findViewById<android.view.View>(R.id.add_friend_share).performClick()

        // Share opens a chooser, and the shared text sits in the intent the chooser wraps under
        // EXTRA_INTENT; the link is the last space-separated word of that text.
        val chooser = shadowOf(activity).nextStartedActivity
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val link = text.substringAfterLast(' ')
        // The e-mail in the link is u followed by Ann's id at invite.example, not her sign-in
        // address, and its @ is encoded as %40.
        assertEquals("https://link.app.example/#addfriend?name=Ann%20%26%20Co&email=u${ann.id}%40invite.example", link)

        // MainActivity reads the request from the fragment as https://addfriend?name=..&email=..
        val deepLink = Uri.parse("https://" + Uri.parse(link).encodedFragment)
        assertEquals("addfriend", deepLink.host)
        assertEquals("Ann & Co", deepLink.getQueryParameter("name"))
        assertEquals("u${ann.id}@invite.example", deepLink.getQueryParameter("email"))
    }

    @Test
    fun aScannedAddressGetsARequest() {
        val bob = devices.Device("bob@example.com")
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        sheet.requireView().findViewById<android.view.View>(R.id.add_friend_scan).performClick()

        val scan = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "mailto:Bob@Example.com"))
        val deadline = System.currentTimeMillis() + 10_000
        var incoming: List<String> = emptyList()
        // The request goes through the backend in the background. The loop idles the main looper
        // 100 ms at a time and asks for Bob's incoming requests until one shows up or ten real
        // seconds pass. A failed fetch ends the test with a cast exception.
        while (incoming.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            incoming = devices.onDevice { (bob.client.userApi.getIncomingRequests() as NetworkResponse.Success).body.map { it.email } }
        }

        assertEquals(listOf("ann@example.com"), incoming)
    }
}
