/*
 * Tests DrinkOrderViewModel on an in-memory LanroRel database filled with the saved catalog. It
 * reads the view model's flows and awaits its jobs through awaitWithMainLooper, so coroutines on
 * the main looper can run. One test reorders a beer through LanroRelAdapter the way a drag does,
 * then checks that a fresh adapter built from the database puts it at the same row. The other test
 * hides drinks and checks the visible groups.
 */
package app.lanrorel

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import app.username.SessionFixture
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.common.button.config.DrinkCategory.Category
import se.pelnoto.beer.common.button.config.LanroRelDatabase
import se.pelnoto.beer.common.button.config.LanroRelSyncer
import se.pelnoto.beer.common.button.config.saveCatalog
import se.pelnoto.beer.common.button.glasses.Glass.DrinkType

@RunWith(RobolectricTestRunner::class)
class DrinkOrderViewModelTest {
    private val fixture = SessionFixture()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, LanroRelDatabase::class.java).build()
    private val dao = db.lanroRelDao()
    private lateinit var viewModel: DrinkOrderViewModel

    @Before
    fun setUp() {
        fixture.start()
        // The catalog has to be in the database before the syncer and the view model read it.
        runBlocking { dao.saveCatalog() }
        val syncer = LanroRelSyncer(context, dao, AnalyticsEvents(FirebaseAnalytics.getInstance(context)))
        viewModel = DrinkOrderViewModel(syncer, fixture.session)
    }

    @After
    fun tearDown() {
        fixture.stop()
        db.close()
    }

    @Test
    fun aDraggedDrinkKeepsItsPlaceWhenTheListIsRebuilt() {
        val groups = awaitWithMainLooper { viewModel.drinkGroups.first() }
        val adapter = LanroRelAdapter().apply { setConfigs(groups) }
        // Rows: info, "Beers", then the beers from the highest priority down: Kolsch is row 2.
        val kolsch = groups.first { it.category.category == Category.BEERS }.drinks.first { it.glassType == DrinkType.BeerKolsch }
        assertEquals(2, adapter.indexOfDrink(kolsch))

        // ItemTouchHelper moves it one row at a time, then clearView saves the order.
        adapter.moveItem(2, 3)
        adapter.moveItem(3, 4)
        // The adapter's result for row 4 is passed to saveDrinkOrder, and join waits until the
        // save job ends.
        awaitWithMainLooper { viewModel.saveDrinkOrder(adapter.moveDrinkWithinCategory(4, 4)).join() }

        val rebuilt = LanroRelAdapter()
        rebuilt.setConfigs(awaitWithMainLooper { dao.getAllDrinks() })
        // Rows 2 to 4 hold the first three beers, so Kolsch moved from the first place to the
        // third. It is looked up with priority 3, the priority it is now stored with.
        assertEquals(4, rebuilt.indexOfDrink(kolsch.copy(priority = 3)))
    }

    @Test
    fun hidingTheOnlyShotTakesItsCategoryOffTheWheel() {
        val groups = awaitWithMainLooper { viewModel.drinkGroups.first() }
        // single() requires the shots category to hold exactly one drink.
        val shot = groups.first { it.category.category == Category.SHOTS }.drinks.single()
        val wheat = groups.first { it.category.category == Category.BEERS }.drinks.first { it.glassType == DrinkType.BeerWheat }

        awaitWithMainLooper {
            viewModel.setDrinkVisibility(shot, false).join()
            viewModel.setDrinkVisibility(wheat, false).join()
        }

        // Seven groups remain once shots drop out, and that emission is the one awaited.
        val visible = awaitWithMainLooper { viewModel.visibleDrinkGroups.first { it.size == 7 } }
        assertFalse(visible.any { it.category.category == Category.SHOTS })
        assertEquals(
            listOf(DrinkType.Beer, DrinkType.BeerStout, DrinkType.BeerMass, DrinkType.BeerGoassMass, DrinkType.BeerKolsch),
            visible.first { it.category.category == Category.BEERS }.drinks.sortedBy { it.priority }.map { it.glassType }
        )
    }
}
