/*
 * Pairs one drink category with its list of default drinks.
 */
package se.pelnoto.beer.common.button.config

import drinkmodels.DefaultDrink

data class DefaultLanroRel(val category: DrinkCategory.Category, val defaultDrinks: List<DefaultDrink>)
