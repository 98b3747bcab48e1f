package lanrorel

import drinkmodels.CategoryEntry
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.glasses.Glass

/**
 * Look-ups over the drink configuration as LanroRelDao returns it (one CategoryEntry per category).
 */
object LanroRelUtils {

    /**
     * The category holding this drink (same glass and name), or null.
     */
    fun findEntry(configs: List<CategoryEntry>, drink: Drink?): CategoryEntry? =
        configs.firstOrNull { entry -> entry.drinks.any { it.isTheSameDrink(drink) } }

    /**
     * The category holding a drink of this glass and name (blank for the default drink), or null.
     */
    fun findCategoryEntry(configs: List<CategoryEntry>, glassType: Glass.DrinkType, name: String): CategoryEntry? =
        configs.firstOrNull { entry -> entry.drinks.any { it.glassType == glassType && it.name == name } }

    /**
     * The main drink of each category, in the order of the categories; a category without
     * drinks has none.
     */
    fun flattenDrinks(configs: List<CategoryEntry>): List<Drink> =
        configs.mapNotNull { it.getMainDrink() }
}
