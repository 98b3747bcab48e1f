package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * Cider glass. CiderRibbedGlass reuses its label, background and color.
 */
class CiderGlass : Glass() {
    override val labelRes: Int get() {
        return CategoryPriorities.ciderLabel
    }

    /**
     * Returns the shared arrays themselves, 7 button frames or 6 default frames.
     */
    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val backgroundRes: Int get() {
        return CategoryPriorities.ciderBackground
    }

    /**
     * Valid indices are 0..6. Others throw ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int): Int {
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return GlassIds.ciderEmpty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.ciderButton0 else GlassIds.ciderDefault0
    }

    /**
     * Always 7, the frameIds size.
     */
    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return ThemeIds.ciderColor
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.ciderButton6 else GlassIds.ciderFallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.Cider
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            GlassIds.ciderDefault0,
            GlassIds.ciderDefault1,
            GlassIds.ciderDefault2,
            GlassIds.ciderDefault3,
            GlassIds.ciderDefault4,
            GlassIds.ciderDefault5
        )
        private val buttonFrameIds = intArrayOf(
            GlassIds.ciderButton0,
            GlassIds.ciderButton1,
            GlassIds.ciderButton2,
            GlassIds.ciderButton3,
            GlassIds.ciderButton4,
            GlassIds.ciderButton5,
            GlassIds.ciderButton6
        )
        /**
         * Same shape as the button list: Button6 first, Frame1..Frame5, Button0 last.
         */
        private val frameIds = intArrayOf(
            GlassIds.ciderButton6,
            GlassIds.ciderFrame1,
            GlassIds.ciderFrame2,
            GlassIds.ciderFrame3,
            GlassIds.ciderFrame4,
            GlassIds.ciderFrame5,
            GlassIds.ciderButton0
        )
    }
}
