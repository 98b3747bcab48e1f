/*
 * Checks LanroRelSyncer against a file-backed Room database. syncDefaultDrinks restores the
 * built-in catalog into an empty or partly emptied database. createCustomDrink adds a named drink
 * to a category. The syncer and the test share one DAO, so each assertion reads what the syncer
 * wrote.
 */
package se.pelnoto.beer.common.button.config

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.common.button.glasses.Glass

@RunWith(RobolectricTestRunner::class)
class LanroRelSyncerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.databaseBuilder(context, LanroRelDatabase::class.java, "bwm_drink_config.db")
        .fallbackToDestructiveMigration()
        .build()
    private val dao = db.lanroRelDao()
    /**
     * Uses the same constructor as the wheel test, with analytics built from the Firebase instance
     * of the application context.
     */
    private val syncer = LanroRelSyncer(context, dao, AnalyticsEvents(FirebaseAnalytics.getInstance(context)))

    @After
    fun close() = db.close()

    @Test
    fun syncRestoresTheCatalogAndAMissingDefaultDrinkGoesLast() = runBlocking {
        // On an empty database, the sync writes every catalog category with its drinks.
        syncer.syncDefaultDrinks()
        val entries = dao.getAllDrinks()
        assertEquals(buildCatalog().map { it.category }, entries.map { it.category.category })
        // New categories are ranked after the existing ones, from 1.
        assertEquals((1..8).toList(), entries.map { it.category.priority })

        val wheat = entries.first().drinks.first { it.glassType == Glass.DrinkType.BeerWheat }
        dao.deleteDrinks(listOf(wheat))
        // After the wheat beer is deleted, a second sync adds it back. The category again holds
        // six drinks, and the wheat beer gets priority 6, after the other five.
        syncer.syncDefaultDrinks()
        val beers = dao.getCategoryDrinks(DrinkCategory.Category.BEERS).drinks
        assertEquals(6, beers.size)
        assertEquals(6, beers.first { it.glassType == Glass.DrinkType.BeerWheat }.priority)
    }

    @Test
    fun aCustomDrinkTakesTheFirstPlaceOfItsCategory() = runBlocking {
        dao.saveCatalog()
        // single() also asserts that the saved catalog gives shots exactly one drink.
        val shot = dao.getCategoryDrinks(DrinkCategory.Category.SHOTS).drinks.single()
        val custom = syncer.createCustomDrink(shot, DrinkCategory.Category.SHOTS, "Tequila")
        val shots = dao.getCategoryDrinks(DrinkCategory.Category.SHOTS).drinks.sortedBy { it.priority }
        // The custom drink sorts first by priority, and the original unnamed drink follows it.
        assertEquals(listOf("Tequila", ""), shots.map { it.name })
        assertEquals(custom, shots.first())
        assertEquals(true, custom.isCustomized)
    }
}
