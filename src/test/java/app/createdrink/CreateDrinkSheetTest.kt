/*
 * Opens the real drink list in a bare AppCompatActivity, taps the first "create new" row to bring
 * up CreateDrinkSheet, and checks what saving does to the database and the list. Setup seeds an
 * in-memory LanroRelDatabase with saveCatalog, builds one LanroRelSyncer and registers both view
 * models in Koin, so the list and the sheet share that syncer and the fixture's session. Flows,
 * delays and database writes finish on other threads or on Robolectric's paused main looper, so
 * each step is followed by settle or settleUntil, which advance the looper clock and sleep briefly
 * between turns.
 */
package app.createdrink

import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import app.lanrorel.DrinkListItem
import app.lanrorel.DrinkOrderViewModel
import app.lanrorel.LanroRelAdapter
import app.lanrorel.LanroRelFragment
import app.lanrorel.awaitWithMainLooper
import app.username.SessionFixture
import com.google.firebase.analytics.FirebaseAnalytics
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import se.pelnoto.beer.common.button.config.DrinkCategory.Category
import se.pelnoto.beer.common.button.config.LanroRelDatabase
import se.pelnoto.beer.common.button.config.LanroRelSyncer
import se.pelnoto.beer.common.button.config.saveCatalog

/**
 * The drink configuration screen opens the sheet from a category's "create new" row; the sheet
 * saves through CreateDrinkViewModel into the LanroRel database.
 */
@RunWith(RobolectricTestRunner::class)
class CreateDrinkSheetTest {
    private val fixture = SessionFixture()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * In-memory, so each test starts from an empty database, which tearDown closes.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, LanroRelDatabase::class.java).build()
    private val dao = db.lanroRelDao()
    private lateinit var list: RecyclerView
    private lateinit var sheet: CreateDrinkSheet

    @Before
    fun setUp() {
        fixture.start()
        // Seeds the catalog before any view model reads it, so the list has categories and drinks
        // to show.
        runBlocking { dao.saveCatalog() }
        val syncer = LanroRelSyncer(context, dao, AnalyticsEvents(FirebaseAnalytics.getInstance(context)))
        // Koin creates these view models when the fragments ask for them, so they must be
        // registered before the fragment is added.
        loadKoinModules(module {
            viewModel { DrinkOrderViewModel(syncer, fixture.session) }
            viewModel { CreateDrinkViewModel(syncer, fixture.session) }
        })
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, LanroRelFragment.create())
            .commitNow()
        list = (activity.supportFragmentManager.fragments.single() as LanroRelFragment).requireView() as RecyclerView
        val adapter = list.adapter as LanroRelAdapter
        settleUntil { adapter.itemCount > 0 }

        // The first "create new" row is the beers' one.
        val createNew = (0 until adapter.itemCount).first { adapter.getItemViewType(it) == DrinkListItem.ViewType.CREATE_NEW.ordinal }
        // A view holder exists only for a bound row, so the list is scrolled to the row and
        // settled before the holder is read.
        list.scrollToPosition(createNew)
        settle()
        list.findViewHolderForAdapterPosition(createNew)!!.itemView.performClick()
        settleUntil { activity.supportFragmentManager.findFragmentByTag("CreateDrinkFragment") != null }
        sheet = activity.supportFragmentManager.findFragmentByTag("CreateDrinkFragment") as CreateDrinkSheet
        // The glass carousel fills, then turns to the beers.
        settleUntil { sheet.requireView().findViewById<RecyclerView>(R.id.create_drink_list).adapter!!.itemCount > 0 }
        settle()
    }

    @After
    fun tearDown() {
        fixture.stop()
        db.close()
    }

    @Test
    fun aNamedDrinkIsSavedAsTheBeersFirstDrinkAndShownInTheList() {
        sheet.requireView().findViewById<EditText>(R.id.create_drink_name).setText("Pale ale")
        sheet.requireView().findViewById<Button>(R.id.create_drink_button).performClick()
        // The sheet removes itself once the save is done, so its detachment marks the end of the
        // write.
        settleUntil { !sheet.isAdded }

        val beers = awaitWithMainLooper { dao.getCategoryDrinks(Category.BEERS) }.drinks
        val saved = beers.single { it.name == "Pale ale" }
        // Priority 0 puts the new drink first; seven beers in total means the seeded catalog held
        // six and exactly one was added.
        assertEquals(0, saved.priority)
        assertEquals(7, beers.size)
        // The list shows the drink only after its flow re-emits from the database.
        settleUntil { (list.adapter as LanroRelAdapter).indexOfDrink(saved) != null }
    }

    @Test
    fun aBlankNameIsNotSaved() {
        val before = awaitWithMainLooper { dao.getAllDrinks() }
        sheet.requireView().findViewById<EditText>(R.id.create_drink_name).setText("   ")
        val save = sheet.requireView().findViewById<Button>(R.id.create_drink_button)
        // A name of spaces leaves the button disabled; the forced click then checks that nothing
        // is saved even so.
        assertFalse(save.isEnabled)
        save.performClick()
        settle()

        // The whole drink list must be unchanged, and the sheet stays open.
        assertEquals(before, awaitWithMainLooper { dao.getAllDrinks() })
        assertTrue(sheet.isAdded)
    }

    /** Lets the screens' flows, delays and database writes run for a simulated second. */
    private fun settle() = repeat(50) { turnMainLooper() }

    /** Turns the main looper until done holds (10 s at most). */
    private fun settleUntil(done: () -> Boolean) {
        // The deadline is wall-clock time, apart from the simulated looper clock that
        // turnMainLooper advances.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            turnMainLooper()
        }
    }

    private fun turnMainLooper() {
        // idleFor moves the paused looper's clock on by 20 ms and runs what falls due, and the 5
        // ms sleep lets background threads post results; 50 turns in settle therefore cover about
        // one simulated second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
}
