/*
 * Room access for drink categories and drinks: reads join each category with its drinks, and
 * writes insert, delete or patch rows. replaceAll adds categories before drinks inside one
 * transaction, and observeAllDrinks emits a new list when the tables change.
 */
package se.pelnoto.beer.common.button.config

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import drinkmodels.CategoryEntry
import kotlinx.coroutines.flow.Flow
import se.pelnoto.beer.common.button.glasses.Glass

@Dao
interface LanroRelDao {
    @Query(
        "UPDATE DrinkEntity SET isVisible = :isVisible " +
                "WHERE glassType = :drinkType AND name = :title"
    )
    /**
     * Returns the count of rows changed; zero when no drink has that glass type and name.
     */
    suspend fun insertDrinkOfType(drinkType: Glass.DrinkType, title: String, isVisible: Boolean): Int

    /**
     * Only the drink's key is used; its own isVisible field is ignored in favour of the argument.
     */
    suspend fun insertDrink(drink: Drink, isVisible: Boolean): Int =
        insertDrinkOfType(drink.glassType, drink.name, isVisible)

    /**
     * LEFT JOIN keeps categories that have no drinks.
     */
    @Query("SELECT * FROM DrinkCategoryEntity LEFT JOIN DrinkEntity ON DrinkCategoryEntity.category = DrinkEntity.category")
    suspend fun getAllDrinks(): List<CategoryEntry>

    @Query("SELECT * FROM DrinkCategoryEntity LEFT JOIN DrinkEntity ON DrinkCategoryEntity.category = DrinkEntity.category")
    fun observeAllDrinks(): Flow<List<CategoryEntry>>

    @Query("SELECT * FROM DrinkCategoryEntity LEFT JOIN DrinkEntity ON DrinkCategoryEntity.category = DrinkEntity.category WHERE DrinkCategoryEntity.category = :category")
    suspend fun getCategoryDrinks(category: DrinkCategory.Category): CategoryEntry

    /**
     * Removes these categories; LanroRelSyncer passes the ones the catalog no longer has.
     */
    @Delete
    suspend fun deleteCategories(categories: List<DrinkCategory>)

    /**
     * IGNORE leaves existing categories, with their priorities, untouched.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCategories(categories: List<DrinkCategory>)

    @Transaction
    suspend fun replaceAll(drinkCategories: List<DrinkCategory>, drinks: List<Drink>) {
        insertCategories(drinkCategories)
        insertDrinks(drinks)
    }

    /**
     * REPLACE overwrites a drink with the same glassType and name, including its isVisible.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDrinks(drinks: List<Drink>)

    /**
     * Removes these drinks (matched on glassType and name); LanroRelSyncer passes the ones it
     * deletes.
     */
    @Delete
    suspend fun deleteDrinks(drinks: List<Drink>)

    /**
     * Changes only priorityOfMainDrink; an unknown category updates nothing.
     */
    @Query("UPDATE DrinkCategoryEntity set priorityOfMainDrink = :drinkPriority where category = :category")
    suspend fun updateCategoryPriority(category: DrinkCategory.Category, drinkPriority: Int)
}
