package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * GrogCubaLibre glass, with an 11-entry frame sequence.
 */
class GrogCubaLibreGlass : Glass() {
    override val labelRes: Int get() {
        return CategoryPriorities.grogCubaLibreLabel
    }

    /**
     * The shared arrays are returned as they are: 8 entries for button use, 7 otherwise.
     */
    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val backgroundRes: Int get() {
        return CategoryPriorities.grogCubaLibreBackground
    }

    /**
     * Valid indices are 0..10. Others throw ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int): Int {
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return GlassIds.grogCubaLibreEmpty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.grogCubaLibreButton0 else GlassIds.grogCubaLibreDefault0
    }

    /**
     * Returns 11, more than either getFrameIds list holds.
     */
    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return ThemeIds.grogCubaLibreColor
    }

    /**
     * The button fallback is Button7, the last button frame, which sits at
     * frameIds[0].
     */
    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.grogCubaLibreButton7 else GlassIds.grogCubaLibreFallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.GrogCubaLibre
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            GlassIds.grogCubaLibreDefault0,
            GlassIds.grogCubaLibreDefault1,
            GlassIds.grogCubaLibreDefault2,
            GlassIds.grogCubaLibreDefault3,
            GlassIds.grogCubaLibreDefault4,
            GlassIds.grogCubaLibreDefault5,
            GlassIds.grogCubaLibreDefault6
        )
        private val buttonFrameIds = intArrayOf(
            GlassIds.grogCubaLibreButton0,
            GlassIds.grogCubaLibreButton1,
            GlassIds.grogCubaLibreButton2,
            GlassIds.grogCubaLibreButton3,
            GlassIds.grogCubaLibreButton4,
            GlassIds.grogCubaLibreButton5,
            GlassIds.grogCubaLibreButton6,
            GlassIds.grogCubaLibreButton7
        )
        /**
         * Button7, Frame1..Frame9, Button0. The two ends reuse button images and the nine frames
         * in between are its own.
         */
        private val frameIds = intArrayOf(
            GlassIds.grogCubaLibreButton7,
            GlassIds.grogCubaLibreFrame1,
            GlassIds.grogCubaLibreFrame2,
            GlassIds.grogCubaLibreFrame3,
            GlassIds.grogCubaLibreFrame4,
            GlassIds.grogCubaLibreFrame5,
            GlassIds.grogCubaLibreFrame6,
            GlassIds.grogCubaLibreFrame7,
            GlassIds.grogCubaLibreFrame8,
            GlassIds.grogCubaLibreFrame9,
            GlassIds.grogCubaLibreButton0
        )
    }
}
