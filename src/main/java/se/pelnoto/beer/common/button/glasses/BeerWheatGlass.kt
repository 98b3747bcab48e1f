package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * BeerWheat glass. Its lists are one shorter than BeerMass: 7 default, 8 button, 8 frames.
 */
class BeerWheatGlass : Glass() {
    override val labelRes: Int get() {
        return CategoryPriorities.beerWheatLabel
    }

    /**
     * Hands out the shared companion arrays, of 8 entries for button use and 7 otherwise.
     */
    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val backgroundRes: Int get() {
        return CategoryPriorities.beerWheatBackground
    }

    /**
     * Valid indices are 0..7. Anything else throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int): Int {
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return GlassIds.beerWheatEmpty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.beerWheatButton0 else GlassIds.beerWheatDefault0
    }

    /**
     * Returns 8, the frameIds size, whichever list getFrameIds would pick.
     */
    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return ThemeIds.beerColor
    }

    /**
     * Button7 is the last button frame and also frameIds[0].
     */
    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.beerWheatButton7 else GlassIds.beerWheatFallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.BeerWheat
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            GlassIds.beerWheatDefault0,
            GlassIds.beerWheatDefault1,
            GlassIds.beerWheatDefault2,
            GlassIds.beerWheatDefault3,
            GlassIds.beerWheatDefault4,
            GlassIds.beerWheatDefault5,
            GlassIds.beerWheatDefault6
        )
        private val buttonFrameIds = intArrayOf(
            GlassIds.beerWheatButton0,
            GlassIds.beerWheatButton1,
            GlassIds.beerWheatButton2,
            GlassIds.beerWheatButton3,
            GlassIds.beerWheatButton4,
            GlassIds.beerWheatButton5,
            GlassIds.beerWheatButton6,
            GlassIds.beerWheatButton7
        )
        /**
         * Runs Button7, Frame1..Frame6, Button0, so both ends reuse button images.
         */
        private val frameIds = intArrayOf(
            GlassIds.beerWheatButton7,
            GlassIds.beerWheatFrame1,
            GlassIds.beerWheatFrame2,
            GlassIds.beerWheatFrame3,
            GlassIds.beerWheatFrame4,
            GlassIds.beerWheatFrame5,
            GlassIds.beerWheatFrame6,
            GlassIds.beerWheatButton0
        )
    }
}
