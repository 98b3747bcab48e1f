package drinkmodels

import androidx.room.Embedded
import androidx.room.Relation
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.config.DrinkCategory

/**
 * A drink category with its drinks, as LanroRelDao reads them.
 */
data class CategoryEntry(
    @Embedded
    val category: DrinkCategory,
    @Relation(parentColumn = "category", entityColumn = "category")
    val drinks: List<Drink>
) {
    /**
     * More than one drink, so the wheel can offer the others as sub glasses.
     */
    fun hasSubDrinks(): Boolean = drinks.size > 1

    fun getSubDrinks(): List<Drink> = drinks.sortedBy { it.priority }

    /**
     * Whether a drink of this category sorts before (first) and after (second) the given one;
     * null when the drink is not in this category.
     */
    fun getAvailability(drink: Drink?): Pair<Boolean, Boolean>? {
        val focused = drinks.firstOrNull { it.isTheSameDrink(drink) } ?: return null
        return Pair(
            drinks.any { it.priority < focused.priority },
            drinks.any { it.priority > focused.priority }
        )
    }

    /**
     * The drink whose priority the category names as its main one, else its first by priority.
     */
    fun getMainDrink(): Drink? =
        drinks.firstOrNull { it.priority == category.priorityOfMainDrink } ?: drinks.minByOrNull { it.priority }
}
