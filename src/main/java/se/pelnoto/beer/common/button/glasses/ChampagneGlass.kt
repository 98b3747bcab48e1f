package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * Champagne glass: 6 default, 7 button and 7 sequence frames.
 */
class ChampagneGlass : Glass() {
    override val labelRes: Int get() {
        return CategoryPriorities.champagneLabel
    }

    /**
     * Shared companion arrays are returned as they are, with 7 entries for button use and 6
     * otherwise.
     */
    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val backgroundRes: Int get() {
        return CategoryPriorities.champagneBackground
    }

    /**
     * Valid indices are 0..6. Others throw ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int): Int {
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return GlassIds.champagneEmpty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.champagneButton0 else GlassIds.champagneDefault0
    }

    /**
     * Returns 7 regardless of isButtonRes.
     */
    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return ThemeIds.champagneColor
    }

    /**
     * Button6 is both the last button frame and frameIds[0].
     */
    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.champagneButton6 else GlassIds.champagneFallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.Champagne
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            GlassIds.champagneDefault0,
            GlassIds.champagneDefault1,
            GlassIds.champagneDefault2,
            GlassIds.champagneDefault3,
            GlassIds.champagneDefault4,
            GlassIds.champagneDefault5
        )
        private val buttonFrameIds = intArrayOf(
            GlassIds.champagneButton0,
            GlassIds.champagneButton1,
            GlassIds.champagneButton2,
            GlassIds.champagneButton3,
            GlassIds.champagneButton4,
            GlassIds.champagneButton5,
            GlassIds.champagneButton6
        )
        /**
         * Button6, then Frame1..Frame5, then Button0. Index 0 and index 6 reuse the button strip
         * ends.
         */
        private val frameIds = intArrayOf(
            GlassIds.champagneButton6,
            GlassIds.champagneFrame1,
            GlassIds.champagneFrame2,
            GlassIds.champagneFrame3,
            GlassIds.champagneFrame4,
            GlassIds.champagneFrame5,
            GlassIds.champagneButton0
        )
    }
}
