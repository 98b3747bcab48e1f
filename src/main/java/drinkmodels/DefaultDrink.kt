package drinkmodels

import se.pelnoto.beer.common.button.glasses.Glass

/**
 * One drink of the built-in catalog (buildCatalog): its glass and how it starts out.
 */
data class DefaultDrink(
    val glassType: Glass.DrinkType,
    val isPremium: Boolean = true,
    val isVisible: Boolean = true
)
