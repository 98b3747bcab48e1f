package app.analytics

import se.pelnoto.beer.R

/** The glasses' theme colours under the names the glass classes use. */
object ThemeIds {
    const val beerColor = R.color.theme_beer
    const val brandyVeteranoColor = R.color.theme_brandy_veterano
    const val champagneColor = R.color.theme_champagne
    const val ciderColor = R.color.theme_cider
    const val cocktailColor = R.color.theme_cocktail
    const val cognacColor = R.color.theme_cognac
    const val grogColor = R.color.theme_grog
    const val grogCubaLibreColor = R.color.theme_grog_cuba_libre
    const val mulledWineColor = R.color.theme_mulled_wine
    const val seltzerColor = R.color.theme_seltzer
    const val shotColor = R.color.theme_shot
    const val spiritColor = R.color.theme_spirit
    const val wineColor = R.color.theme_wine
    const val wineWhiteColor = R.color.theme_wine_white
}
