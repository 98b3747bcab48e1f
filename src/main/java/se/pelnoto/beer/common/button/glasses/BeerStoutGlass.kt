package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * BeerStout glass. It shares ThemeIds.beerColor with the other beer glasses.
 */
class BeerStoutGlass : Glass() {
    override val labelRes: Int get() {
        return CategoryPriorities.beerStoutLabel
    }

    /**
     * The companion array is handed out directly: 9 entries for button use, 8 otherwise. Callers
     * should treat it as read-only.
     */
    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val backgroundRes: Int get() {
        return CategoryPriorities.beerStoutBackground
    }

    /**
     * Index must lie in 0 until getFrameCount(), which is 0..8. Values outside that throw
     * ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int): Int {
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return GlassIds.beerStoutEmpty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.beerStoutButton0 else GlassIds.beerStoutDefault0
    }

    /**
     * Size of frameIds (9). It does not depend on isButtonRes.
     */
    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return ThemeIds.beerColor
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.beerStoutButton8 else GlassIds.beerStoutFallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.BeerStout
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            GlassIds.beerStoutDefault0,
            GlassIds.beerStoutDefault1,
            GlassIds.beerStoutDefault2,
            GlassIds.beerStoutDefault3,
            GlassIds.beerStoutDefault4,
            GlassIds.beerStoutDefault5,
            GlassIds.beerStoutDefault6,
            GlassIds.beerStoutDefault7
        )
        private val buttonFrameIds = intArrayOf(
            GlassIds.beerStoutButton0,
            GlassIds.beerStoutButton1,
            GlassIds.beerStoutButton2,
            GlassIds.beerStoutButton3,
            GlassIds.beerStoutButton4,
            GlassIds.beerStoutButton5,
            GlassIds.beerStoutButton6,
            GlassIds.beerStoutButton7,
            GlassIds.beerStoutButton8
        )
        /**
         * Begins with Button8, the same image getFallbackIconRes(true) returns. It ends with
         * Button0, the same as getIconRes(true).
         */
        private val frameIds = intArrayOf(
            GlassIds.beerStoutButton8,
            GlassIds.beerStoutFrame1,
            GlassIds.beerStoutFrame2,
            GlassIds.beerStoutFrame3,
            GlassIds.beerStoutFrame4,
            GlassIds.beerStoutFrame5,
            GlassIds.beerStoutFrame6,
            GlassIds.beerStoutFrame7,
            GlassIds.beerStoutButton0
        )
    }
}
