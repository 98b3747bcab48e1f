/*
 * Holds two process-wide LruCache instances. One caches bitmaps keyed by Int. The other maps each
 * DrinkType to its Glass subclass and builds that Glass on first lookup.
 */
package se.pelnoto.beer.common.button.glasses

import android.graphics.Bitmap
import android.util.LruCache
import se.pelnoto.beer.common.button.glasses.Glass.DrinkType

// Sized by the byte count of the cached bitmaps.
val bitmapCache: LruCache<Int, Bitmap> =
    object : LruCache<Int, Bitmap>(1024 * 1024) {
        // LruCache compares the sum of these values with the 1024 * 1024 limit, so roughly 1 MiB
        // of pixel data stays cached before the least recently used bitmaps are evicted. A
        // bitmap's byteCount must not change while it sits in the cache.
        protected override fun sizeOf(
            key: Int,
            bitmap: Bitmap
        ): Int {
            return bitmap.byteCount
        }
    }

/**
 * sizeOf is not overridden, so each entry counts as 1 and the 512 * 1024 limit is an entry count,
 * far above the number of DrinkType values.
 */
val glassCache: LruCache<DrinkType, Glass?> =
    object : LruCache<DrinkType, Glass?>(512 * 1024) {
        // LruCache calls create on a get miss and stores the result, so each DrinkType gets one
        // Glass until it is evicted. As a when expression with no else branch, it must name every
        // DrinkType value.
        override fun create(drinkType: DrinkType): Glass {
            return when (drinkType) {
                // None falls back to BeerGlass, the same class used for Beer.
                DrinkType.None -> BeerGlass()
                DrinkType.Beer -> BeerGlass()
                DrinkType.WineRed -> RedWineGlass()
                DrinkType.Champagne -> ChampagneGlass()
                DrinkType.Grog -> GrogGlass()
                DrinkType.Whisky -> WhiskyGlass()
                DrinkType.Cocktail -> CocktailGlass()
                DrinkType.Shot -> ShotGlass()
                DrinkType.Cider -> CiderGlass()
                DrinkType.BeerWheat -> BeerWheatGlass()
                DrinkType.BeerMass -> BeerMassGlass()
                DrinkType.CiderRibbed -> CiderRibbedGlass()
                DrinkType.WineWhite -> WhiteWineGlass()
                DrinkType.WineMulled -> MulledWineGlass()
                DrinkType.BeerGoassMass -> GoassMassGlass()
                DrinkType.Weinschorle -> WeinschorleGlass()
                DrinkType.Spritzer -> SpritzerGlass()
                DrinkType.WineRose -> RoseWineGlass()
                DrinkType.BeerStout -> BeerStoutGlass()
                DrinkType.GrogGT -> GrogGtGlass()
                DrinkType.BrandyVeterano -> BrandyVeteranoGlass()
                DrinkType.GrogCubaLibre -> GrogCubaLibreGlass()
                DrinkType.Rum -> RumGlass()
                DrinkType.Cognac -> CognacGlass()
                DrinkType.BeerKolsch -> KolschGlass()
                DrinkType.Seltzer -> SeltzerGlass()
            }
        }
    }
