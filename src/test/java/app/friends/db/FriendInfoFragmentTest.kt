/*
 * Opens Bo's friend info screen on Ann's phone, backed by a BackendStub and two AppUsers. It
 * checks that cheers, a drinking status, and an alias with mute pass between the screen, Ann's
 * friend store and the backend. Each test first calls showBo, which registers the view model in
 * Koin, adds the fragment to a themed activity and waits for Bo's name. Changes made on Bo's side
 * reach Ann only after her pruneFriends call syncs her list.
 */
package app.friends.db

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.contact.FragmentProvider
import app.ui.QrCodeGenerator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.AppUser
import se.pelnoto.beer.app.friends.AppUser.Companion.eventually
import se.pelnoto.beer.app.ui.KeyValueView
import se.pelnoto.beer.app.ui.SectionView
import se.pelnoto.beer.common.dto.DrinkReqDto
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class FriendInfoFragmentTest {
    private val stub = BackendStub().apply { start() }
    private val users = AppUser.friends(stub)
    private val ann = users.first
    private val bo = users.second

    @After
    fun tearDown() {
        ann.close()
        bo.close()
        stub.stop()
    }

    /** Ann's phone showing Bo's info screen, once Bo's name is on it. */
    private fun showBo(): FriendInfoFragment {
        loadKoinModules(module {
            // The friend id is taken from the parameters given when the view model is requested.
            viewModel { params -> FriendChatViewModel(ann.context, params.get(), ann.friends, ann.chat, QrCodeGenerator(QRCodeWriter())) }
            // Resolving a FragmentProvider throws, so any use of one on this screen fails the
            // test.
            single<FragmentProvider> { error("this screen has no map") }
            single { FirebaseCrashlytics.getInstance() }
        })
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val fragment = FriendInfoFragment.newInstance(bo.id, false) as FriendInfoFragment
        // commitNow attaches the fragment synchronously, so its view exists when the wait below
        // starts.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        eventually { fragment.requireView().findViewById<KeyValueView>(R.id.info_name).text.takeIf { it == "Bo" } }
        return fragment
    }

    @Test
    fun cheersFromFriendInfoReachesTheDrinkingFriend() {
        runBlocking {
            // Bo starts drinking Stout for 60 minutes on the backend. Ann's sync then picks this
            // up, so the cheers button is shown.
            bo.api.userApi.updateDrink(DrinkReqDto(drinkStatus = 2, durationMinutes = 60, drinkName = "Stout"))
            ann.friends.pruneFriends(onlyDrinking = false)
        }
        val cheers = showBo().requireView().findViewById<Button>(R.id.info_cheer_button)
        assertTrue(cheers.isShown)

        cheers.performClick()
        // A click disables the button. The push to Bo has to be a message whose id is Ann's.
        assertFalse(cheers.isEnabled)
        val push = eventually { stub.pushes(bo.email).lastOrNull()?.takeIf { it["action"] == "message" } }
        assertEquals(ann.id.toString(), push["id"])
        // Bo's list shows Ann's cheers once it syncs.
        val seen = runBlocking {
            // Bo syncs his own list before reading the cheers that Ann sent.
            bo.friends.pruneFriends(onlyDrinking = false)
            bo.friends.getFriendById(ann.id)
        }!!.getCheersSitTightMessage()!!
        assertTrue(seen.isCheers)
    }

    @Test
    fun aFriendWhoStartsDrinkingWhileTheScreenIsOpenShowsTheDrinkingSection() {
        val section = showBo().requireView().findViewById<SectionView>(R.id.info_drinking_section)
        // Bo is not drinking yet, so the section starts hidden and has to appear while the screen
        // stays open.
        assertFalse(section.isShown)

        runBlocking {
            bo.api.userApi.updateDrink(DrinkReqDto(drinkStatus = 2, durationMinutes = 60, drinkName = "Stout"))
            ann.friends.pruneFriends(onlyDrinking = false)
        }
        eventually { section.takeIf { it.isShown } }
        assertEquals("Drinking Stout", section.text)
    }

    @Test
    fun aliasAndMuteSetOnTheScreenAreStored() {
        val view = showBo().requireView()
        view.findViewById<KeyValueView>(R.id.info_alias).performClick()
        // Idling lets the alias dialog show, so it can be read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The padding spaces are expected to be trimmed, leaving the stored alias as Bosse.
        dialog.findViewById<EditText>(R.id.editFriendlyName)!!.setText(" Bosse ")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        view.findViewById<View>(R.id.info_mute_switch).performClick()

        // The alias and the mute are stored asynchronously, so the friend is read again until both
        // are set.
        val stored = eventually {
            runBlocking { ann.friends.getFriendById(bo.id) }?.takeIf { it.alias == "Bosse" && it.isMuted }
        }
        assertEquals("Bosse", stored.displayName)
        eventually { view.findViewById<KeyValueView>(R.id.info_alias).text.takeIf { it == "Bosse" } }
        // The backend keeps the alias: a fresh fetch brings it back, and the mute stays on the phone.
        val fetched = runBlocking {
            ann.friends.updateFriendFromServer(bo.id)
            ann.friends.getFriendById(bo.id)
        }!!
        assertEquals("Bosse" to true, fetched.alias to fetched.isMuted)
    }
}
