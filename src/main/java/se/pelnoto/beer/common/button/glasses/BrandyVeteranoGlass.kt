package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * BrandyVeterano glass. It has its own ThemeIds color and a 13-entry frame sequence.
 */
class BrandyVeteranoGlass : Glass() {
    override val labelRes: Int get() {
        return CategoryPriorities.brandyVeteranoLabel
    }

    /**
     * Both lists have 6 entries and are returned as the shared companion arrays.
     */
    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val backgroundRes: Int get() {
        return CategoryPriorities.brandyVeteranoBackground
    }

    /**
     * Valid indices are 0..12. Others throw ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int): Int {
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return GlassIds.brandyVeteranoEmpty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.brandyVeteranoButton0 else GlassIds.brandyVeteranoDefault0
    }

    /**
     * Returns 13, more than double the 6 entries of either getFrameIds list.
     */
    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return ThemeIds.brandyVeteranoColor
    }

    /**
     * The button fallback is frameIds[0]. The other fallback is Default5, the last default frame,
     * not a separate fallback id.
     */
    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.brandyVeteranoFrame0 else GlassIds.brandyVeteranoDefault5
    }

    override val drinkType: DrinkType get() {
        return DrinkType.BrandyVeterano
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            GlassIds.brandyVeteranoDefault0,
            GlassIds.brandyVeteranoDefault1,
            GlassIds.brandyVeteranoDefault2,
            GlassIds.brandyVeteranoDefault3,
            GlassIds.brandyVeteranoDefault4,
            GlassIds.brandyVeteranoDefault5
        )
        private val buttonFrameIds = intArrayOf(
            GlassIds.brandyVeteranoButton0,
            GlassIds.brandyVeteranoButton1,
            GlassIds.brandyVeteranoButton2,
            GlassIds.brandyVeteranoButton3,
            GlassIds.brandyVeteranoButton4,
            GlassIds.brandyVeteranoButton5
        )
        /**
         * Unlike the beer glasses, this begins with its own Frame0 rather than a button frame.
         * Frame0..Frame11 precede Button0 at index 12.
         */
        private val frameIds = intArrayOf(
            GlassIds.brandyVeteranoFrame0,
            GlassIds.brandyVeteranoFrame1,
            GlassIds.brandyVeteranoFrame2,
            GlassIds.brandyVeteranoFrame3,
            GlassIds.brandyVeteranoFrame4,
            GlassIds.brandyVeteranoFrame5,
            GlassIds.brandyVeteranoFrame6,
            GlassIds.brandyVeteranoFrame7,
            GlassIds.brandyVeteranoFrame8,
            GlassIds.brandyVeteranoFrame9,
            GlassIds.brandyVeteranoFrame10,
            GlassIds.brandyVeteranoFrame11,
            GlassIds.brandyVeteranoButton0
        )
    }
}
