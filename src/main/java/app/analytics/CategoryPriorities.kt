package app.analytics

import se.pelnoto.beer.R

/** The category titles and the glasses' label and background strings under the names the glass classes and categories use. */
object CategoryPriorities {
    const val BEERS = R.string.category_beers
    const val CIDERS = R.string.category_ciders
    const val COCKTAILS = R.string.category_cocktails
    const val GROG = R.string.category_grog
    const val HARD = R.string.category_hard
    const val SHOTS = R.string.category_shots
    const val SPARKLING = R.string.category_sparkling
    const val VETERANO_DEPRECATED = R.string.category_veterano_deprecated
    const val WINES = R.string.category_wines
    const val beerMassBackground = R.string.beer_mass_background
    const val beerMassLabel = R.string.beer_mass_label
    const val beerStoutBackground = R.string.beer_stout_background
    const val beerStoutLabel = R.string.beer_stout_label
    const val beerWheatBackground = R.string.beer_wheat_background
    const val beerWheatLabel = R.string.beer_wheat_label
    const val brandyVeteranoBackground = R.string.brandy_veterano_background
    const val brandyVeteranoLabel = R.string.brandy_veterano_label
    const val champagneBackground = R.string.champagne_background
    const val champagneLabel = R.string.champagne_label
    const val ciderBackground = R.string.cider_background
    const val ciderLabel = R.string.cider_label
    const val cocktailBackground = R.string.cocktail_background
    const val cocktailLabel = R.string.cocktail_label
    const val cognacBackground = R.string.cognac_background
    const val cognacLabel = R.string.cognac_label
    const val grogBackground = R.string.grog_background
    const val grogCubaLibreBackground = R.string.grog_cuba_libre_background
    const val grogCubaLibreLabel = R.string.grog_cuba_libre_label
    const val grogGtBackground = R.string.grog_gt_background
    const val grogGtLabel = R.string.grog_gt_label
    const val grogLabel = R.string.grog_label
    const val mulledWineBackground = R.string.mulled_wine_background
    const val mulledWineLabel = R.string.mulled_wine_label
    const val redWineBackground = R.string.red_wine_background
    const val redWineLabel = R.string.red_wine_label
    const val roseWineBackground = R.string.rose_wine_background
    const val roseWineLabel = R.string.rose_wine_label
    const val rumBackground = R.string.rum_background
    const val rumLabel = R.string.rum_label
    const val seltzerBackground = R.string.seltzer_background
    const val seltzerLabel = R.string.seltzer_label
    const val shotBackground = R.string.shot_background
    const val shotLabel = R.string.shot_label
    const val spritzerBackground = R.string.spritzer_background
    const val spritzerLabel = R.string.spritzer_label
    const val weinschorleBackground = R.string.weinschorle_background
    const val weinschorleLabel = R.string.weinschorle_label
    const val whiskyBackground = R.string.whisky_background
    const val whiskyLabel = R.string.whisky_label
    const val wineWhiteBackground = R.string.wine_white_background
    const val wineWhiteLabel = R.string.wine_white_label
}
