/*
 * Checks LanroRelDatabase and its DAO against a file-backed Room database. The first test seeds
 * the catalog from an onCreate callback through a main-scope coroutine. It then polls the observed
 * drinks, idling the main looper, until all eight categories are present, and checks category
 * order, beer priorities and main drinks. The second test saves the catalog directly and runs the
 * DAO's writes on the ciders category: hiding a drink, an insert by type that matches nothing,
 * moving the main-drink priority, adding a drink, then deleting a drink and a category.
 */
package se.pelnoto.beer.common.button.config

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lanrorel.LanroRelUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import se.pelnoto.beer.common.button.glasses.Glass

@RunWith(RobolectricTestRunner::class)
class LanroRelDatabaseTest {

    /**
     * lateinit because each test builds its own database. close() assumes the test assigned it.
     */
    private lateinit var db: LanroRelDatabase

    @After
    fun close() = db.close()

    @Test
    fun theCatalogIsSeededOnCreateAndReadOnePerCategory() = runBlocking {
        // As AppModule builds it: the first open seeds the catalog in the background.
        db = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), LanroRelDatabase::class.java, "bwm_drink_config.db")
            .addCallback(object : RoomDatabase.Callback() {
                // onCreate runs only when the database file is first created. The seeding is
                // launched on MainScope, so it runs later on the main looper, not inside the
                // callback.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                    // this@LanroRelDatabaseTest reaches the test's database field, because the
                    // callback parameter is also named db.
                    MainScope().launch { this@LanroRelDatabaseTest.db.lanroRelDao().saveCatalog() }
                }
            })
            .fallbackToDestructiveMigration()
            .build()
        val dao = db.lanroRelDao()
        // first() on this Flow returns the current snapshot each time, so the loop re-queries
        // rather than waiting for a change.
        val all = dao.observeAllDrinks()
        // Bounds the polling at 5000 ms, so a seeding that never lands fails the test instead of
        // hanging it.
        val entries = withTimeout(5000) {
            // The first read opens the file; the seeding then runs on the main looper.
            var seeded = all.first()
            // Eight is the number of catalog categories, matching the one main drink per category
            // checked below.
            while (seeded.size < 8) {
                // Runs queued main-looper work, including the launched saveCatalog, before reading
                // again.
                ShadowLooper.idleMainLooper()
                seeded = all.first()
            }
            seeded
        }
        assertEquals(buildCatalog().map { it.category }, entries.map { it.category.category })
        val beers = entries.first()
        // Beers hold six drinks with priorities 0 to 5. The list is sorted so that row order does
        // not matter.
        assertEquals(listOf(0, 1, 2, 3, 4, 5), beers.drinks.map { it.priority }.sorted())
        assertEquals(Glass.DrinkType.Beer, beers.getMainDrink()?.glassType)
        // One main drink per category, in catalog order.
        assertEquals(8, LanroRelUtils.flattenDrinks(entries).size)
        // Looks the category up by glass type with an empty name. The brandy drink of that type
        // must not be customizable.
        assertFalse(LanroRelUtils.findCategoryEntry(entries, Glass.DrinkType.BrandyVeterano, "")!!
            .drinks.first { it.glassType == Glass.DrinkType.BrandyVeterano }.isCustomizable)
    }

    @Test
    fun drinksAreHiddenMovedAndRemoved() = runBlocking {
        // No callback here, so opening seeds nothing, and the catalog is saved explicitly.
        db = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), LanroRelDatabase::class.java, "bwm_drink_config.db")
            .fallbackToDestructiveMigration()
            .build()
        val dao = db.lanroRelDao()
        dao.saveCatalog()
        val cider = dao.getCategoryDrinks(DrinkCategory.Category.CIDERS)
        val seltzer = cider.drinks.first { it.glassType == Glass.DrinkType.Seltzer }

        // Re-inserting the existing seltzer as hidden reports 1 affected drink.
        assertEquals(1, dao.insertDrink(seltzer, isVisible = false))
        // No seltzer with that name exists, so the insert by type reports 0 and changes nothing.
        assertEquals(0, dao.insertDrinkOfType(Glass.DrinkType.Seltzer, "no such drink", false))
        // Points the category's main drink at the seltzer's priority, which comes back as
        // priorityOfMainDrink.
        dao.updateCategoryPriority(DrinkCategory.Category.CIDERS, seltzer.priority)
        // A new name and priority 9 make this a separate drink from the catalog seltzer.
        val custom = seltzer.copy(name = "Hard seltzer", priority = 9)
        dao.insertDrinks(listOf(custom))

        val updated = dao.getCategoryDrinks(DrinkCategory.Category.CIDERS)
        assertFalse(updated.drinks.first { it.isTheSameDrink(seltzer) }.isVisible)
        assertEquals(seltzer.priority, updated.category.priorityOfMainDrink)
        // Hiding keeps the seltzer row, so the count is the catalog ciders plus the custom drink.
        assertEquals(4, updated.drinks.size)

        // deleteDrinks and deleteCategories remove what they are given.
        dao.deleteDrinks(listOf(custom))
        assertFalse(dao.getCategoryDrinks(DrinkCategory.Category.CIDERS).drinks.any { it.isTheSameDrink(custom) })
        dao.deleteCategories(listOf(updated.category))
        assertFalse(dao.getAllDrinks().any { it.category.category == DrinkCategory.Category.CIDERS })
    }
}
