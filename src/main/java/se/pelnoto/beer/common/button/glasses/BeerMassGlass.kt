package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * BeerMass glass. Its label, background, color and frame ids all come from the shared id tables.
 */
class BeerMassGlass : Glass() {
    override val labelRes: Int get() {
        return CategoryPriorities.beerMassLabel
    }

    /**
     * Returns the companion array itself: 9 button frames or 8 default frames. A write by a caller
     * changes it for every BeerMassGlass.
     */
    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val backgroundRes: Int get() {
        return CategoryPriorities.beerMassBackground
    }

    /**
     * Valid indices are 0 until getFrameCount(), here 0..8. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int): Int {
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return GlassIds.beerMassEmpty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.beerMassButton0 else GlassIds.beerMassDefault0
    }

    /**
     * Counts frameIds, not the 8- or 9-entry lists from getFrameIds.
     */
    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return ThemeIds.beerColor
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.beerMassButton8 else GlassIds.beerMassFallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.BeerMass
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            GlassIds.beerMassDefault0,
            GlassIds.beerMassDefault1,
            GlassIds.beerMassDefault2,
            GlassIds.beerMassDefault3,
            GlassIds.beerMassDefault4,
            GlassIds.beerMassDefault5,
            GlassIds.beerMassDefault6,
            GlassIds.beerMassDefault7
        )
        private val buttonFrameIds = intArrayOf(
            GlassIds.beerMassButton0,
            GlassIds.beerMassButton1,
            GlassIds.beerMassButton2,
            GlassIds.beerMassButton3,
            GlassIds.beerMassButton4,
            GlassIds.beerMassButton5,
            GlassIds.beerMassButton6,
            GlassIds.beerMassButton7,
            GlassIds.beerMassButton8
        )
        /**
         * Starts at the last button frame, steps through Frame1..Frame7 and ends at the first, so
         * index 0 and index 8 reuse button images.
         */
        private val frameIds = intArrayOf(
            GlassIds.beerMassButton8,
            GlassIds.beerMassFrame1,
            GlassIds.beerMassFrame2,
            GlassIds.beerMassFrame3,
            GlassIds.beerMassFrame4,
            GlassIds.beerMassFrame5,
            GlassIds.beerMassFrame6,
            GlassIds.beerMassFrame7,
            GlassIds.beerMassButton0
        )
    }
}
