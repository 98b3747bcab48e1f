/*
 * Defines the built-in drink categories and their default drinks, in display order, and writes
 * them to storage through the DAO. buildCatalog gives the nested list. saveCatalog flattens it
 * into Drink rows and DrinkCategory rows whose priorities come from list positions, then hands
 * both lists to replaceAll in one call.
 */
package se.pelnoto.beer.common.button.config

import drinkmodels.DefaultDrink
import se.pelnoto.beer.common.button.glasses.Glass

/**
 * Order matters here. A category's place in this list becomes its priority, and a drink's place
 * within its category becomes that drink's priority.
 */
fun buildCatalog(): List<DefaultLanroRel> = listOf(
    DefaultLanroRel(
        category = DrinkCategory.Category.BEERS,
        defaultDrinks = listOf(
            DefaultDrink(Glass.DrinkType.Beer),
            DefaultDrink(Glass.DrinkType.BeerWheat),
            DefaultDrink(Glass.DrinkType.BeerStout),
            DefaultDrink(Glass.DrinkType.BeerMass),
            DefaultDrink(Glass.DrinkType.BeerGoassMass),
            DefaultDrink(Glass.DrinkType.BeerKolsch),
        ),
    ),
    DefaultLanroRel(
        category = DrinkCategory.Category.WINES,
        defaultDrinks = listOf(
            DefaultDrink(Glass.DrinkType.WineRed),
            DefaultDrink(Glass.DrinkType.WineWhite),
            DefaultDrink(Glass.DrinkType.WineRose),
            DefaultDrink(Glass.DrinkType.Spritzer),
            DefaultDrink(Glass.DrinkType.Weinschorle),
            DefaultDrink(Glass.DrinkType.WineMulled),
        ),
    ),
    DefaultLanroRel(
        category = DrinkCategory.Category.SPARKLING,
        defaultDrinks = listOf(
            DefaultDrink(Glass.DrinkType.Champagne),
        ),
    ),
    DefaultLanroRel(
        category = DrinkCategory.Category.GROG,
        defaultDrinks = listOf(
            DefaultDrink(Glass.DrinkType.Grog),
            DefaultDrink(Glass.DrinkType.GrogGT),
            DefaultDrink(Glass.DrinkType.GrogCubaLibre),
        ),
    ),
    DefaultLanroRel(
        category = DrinkCategory.Category.HARD,
        defaultDrinks = listOf(
            DefaultDrink(Glass.DrinkType.Whisky),
            DefaultDrink(Glass.DrinkType.Rum),
            DefaultDrink(Glass.DrinkType.Cognac),
            DefaultDrink(Glass.DrinkType.BrandyVeterano, isPremium = false),
        ),
    ),
    DefaultLanroRel(
        category = DrinkCategory.Category.COCKTAILS,
        defaultDrinks = listOf(
            DefaultDrink(Glass.DrinkType.Cocktail),
        ),
    ),
    DefaultLanroRel(
        category = DrinkCategory.Category.SHOTS,
        defaultDrinks = listOf(
            DefaultDrink(Glass.DrinkType.Shot),
        ),
    ),
    DefaultLanroRel(
        category = DrinkCategory.Category.CIDERS,
        defaultDrinks = listOf(
            DefaultDrink(Glass.DrinkType.CiderRibbed),
            DefaultDrink(Glass.DrinkType.Cider),
            DefaultDrink(Glass.DrinkType.Seltzer),
        ),
    ),
)

suspend fun LanroRelDao.saveCatalog() {
    val lanroRel = buildCatalog()

    val drinks = mutableListOf<Drink>()
    // Drink priority restarts at 0 in each category, so Spritzer gets 3 within WINES. Every drink
    // is made hideable, and isPremium alone decides customizability, so BrandyVeterano, passed
    // isPremium = false, is never customizable.
    lanroRel.forEach { config ->
        config.defaultDrinks.forEachIndexed { index, default ->
            drinks.add(Drink(
                category = config.category,
                glassType = default.glassType,
                priority = index,
                isVisible = default.isVisible,
                isHideable = true,
                isCustomizable = default.isPremium,
            ))
        }
    }
    // Category priority is the list index, so BEERS is 0 and WINES is 1. The first drink found for
    // a category was added with index 0, so priorityOfMainDrink is 0 whenever the category has
    // drinks. A category with an empty defaultDrinks list makes first throw
    // NoSuchElementException.
    val categories = lanroRel.mapIndexed { index, config ->
        val firstDrink = drinks.first { it.category == config.category }
        DrinkCategory(
            category = config.category,
            priority = index,
            priorityOfMainDrink = firstDrink.priority,
        )
    }

    replaceAll(categories, drinks)
}
