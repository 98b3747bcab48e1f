/*
 * Tests MainViewModel built over SessionFixture's session, in-memory friend, chat and history
 * databases, and a QrCodeGenerator; setUp logs in through the view model so each test starts with
 * a session. The tests cover a drink check-in as seen through the backend's getMe, and a failed
 * first check-in that must leave no drink times in memory or in preferences. They also cover the
 * friendly-name prompt, and a logout that must clear the JWT and the friend table.
 */
package app.username

import android.app.Application
import android.location.Location
import android.os.SystemClock
import androidx.preference.PreferenceManager
import androidx.room.Room
import app.analytics.Outcome
import app.ui.QrCodeGenerator
import app.user.UserStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.zxing.qrcode.QRCodeWriter
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.app.history.HistoryDatabase
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.config.DrinkCategory
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.room.FriendDatabase

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val fixture = SessionFixture()
    private lateinit var viewModel: MainViewModel
    private lateinit var friends: FriendDatabase

    @Before
    fun setUp() {
        fixture.start()
        val context = fixture.context
        // allowMainThreadQueries lifts Room's main-thread check, so the tests can call the DAO
        // directly.
        friends = Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).allowMainThreadQueries().build()
        viewModel = MainViewModel(
            context as Application,
            fixture.session,
            friends,
            Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build(),
            Room.inMemoryDatabaseBuilder(context, HistoryDatabase::class.java).allowMainThreadQueries().build(),
            QrCodeGenerator(QRCodeWriter()),
        )
        fixture.onDevice { viewModel.login(listOf("password"), fixture.idToken("ann@example.com")) }
    }

    @After
    fun tearDown() = fixture.stop()

    /**
     * A customizable beer named "Stout"; the backend reports that name back as customDrink.
     */
    private val stout = Drink(DrinkCategory.Category.BEERS, Glass.DrinkType.Beer, 0, "Stout", isHideable = false, isCustomizable = true)

    /** A fresh, accurate fix, so a check-in does not wait for one. */
    private fun accurateFix() = fixture.session.setLocation(Location("gps").apply {
        latitude = 59.33
        longitude = 18.06
        accuracy = 12f
        // Both clocks are set to now, so an age computed from either one is close to zero.
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })

    @Test
    fun checkInReachesTheBackend() {
        accurateFix()

        val outcome = fixture.onDevice { viewModel.checkInDrink(stout, null) }

        assertTrue(outcome is Outcome.Success)
        // After a successful check-in, the user flow has a drink end pending.
        assertTrue(viewModel.userFlow.value.isDrinkEndPending())
        val me = (fixture.onDevice { fixture.api.userApi.getMe() } as NetworkResponse.Success).body
        // The glass type's serverConstant is the value that reaches the backend.
        assertEquals(stout.glassType.serverConstant, me.lastGlassType)
        assertEquals("Stout", me.customDrink)
        assertTrue(me.endTime!!.isAfterNow)
    }

    @Test
    fun aFirstCheckInTheBackendMissesIsNotBackAfterARestart() {
        accurateFix()
        // With the backend stopped, the check-in request cannot succeed.
        fixture.backend.stop()

        val outcome = fixture.onDevice { viewModel.checkInDrink(stout, null) }

        assertTrue(outcome is Outcome.Failure)
        assertNull(viewModel.userFlow.value.drinkTimeStart)
        // the app's next start reads the user from the same preferences
        val restarted = UserStore(PreferenceManager.getDefaultSharedPreferences(fixture.context), FirebaseCrashlytics.getInstance()).getUserState().value
        assertNull(restarted.drinkTimeStart)
        assertNull(restarted.drinkTimeEnd)
    }

    @Test
    fun friendlyNameIsAskedForUntilSet() {
        // Before a name is set, the first suggestion equals the user's current name, or is empty
        // when there is none.
        assertEquals(viewModel.userFlow.value.name.orEmpty(), runBlocking { viewModel.nameSuggestionFlow.first() })

        val outcome = fixture.onDevice { viewModel.setUserName("Anna") }

        assertTrue(outcome is Outcome.Success)
        assertTrue(viewModel.userFlow.value.nameSet)
        // The new name is stored by the backend as well as flagged locally.
        assertEquals("Anna", (fixture.onDevice { fixture.api.userApi.getMe() } as NetworkResponse.Success).body.name)
    }

    @Test
    fun logoutEmptiesTheLocalDatabases() {
        // A friend row inserted before logout must be gone afterwards.
        fixture.onDevice { friends.friendDao().insert(Friend(id = 7, email = "bob@example.com")) }

        fixture.onDevice { viewModel.logout() }

        assertFalse(viewModel.userFlow.value.hasJwtToken())
        // The DAO is read through onDevice after logout, and the table must be empty.
        assertTrue(fixture.onDevice { friends.friendDao().getFriends() }.isEmpty())
    }
}
