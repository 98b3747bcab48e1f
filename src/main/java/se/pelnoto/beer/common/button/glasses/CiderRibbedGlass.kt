package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * CiderRibbed glass. Label, background and color are the plain cider ones; only the empty, icon
 * and frame images are its own.
 */
class CiderRibbedGlass : Glass() {
    override val labelRes: Int get() {
        return CategoryPriorities.ciderLabel
    }

    /**
     * The shared arrays are returned directly: 8 entries for button use, 7 otherwise.
     */
    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val backgroundRes: Int get() {
        return CategoryPriorities.ciderBackground
    }

    /**
     * Valid indices are 0..7. Others throw ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int): Int {
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return GlassIds.ciderRibbedEmpty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.ciderRibbedButton0 else GlassIds.ciderRibbedDefault0
    }

    /**
     * Returns 8, independent of isButtonRes.
     */
    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return ThemeIds.ciderColor
    }

    /**
     * Button7 is the last button frame and also frameIds[0].
     */
    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.ciderRibbedButton7 else GlassIds.ciderRibbedFallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.CiderRibbed
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            GlassIds.ciderRibbedDefault0,
            GlassIds.ciderRibbedDefault1,
            GlassIds.ciderRibbedDefault2,
            GlassIds.ciderRibbedDefault3,
            GlassIds.ciderRibbedDefault4,
            GlassIds.ciderRibbedDefault5,
            GlassIds.ciderRibbedDefault6
        )
        private val buttonFrameIds = intArrayOf(
            GlassIds.ciderRibbedButton0,
            GlassIds.ciderRibbedButton1,
            GlassIds.ciderRibbedButton2,
            GlassIds.ciderRibbedButton3,
            GlassIds.ciderRibbedButton4,
            GlassIds.ciderRibbedButton5,
            GlassIds.ciderRibbedButton6,
            GlassIds.ciderRibbedButton7
        )
        /**
         * Button7, Frame1..Frame6, Button0. The same 8 entries as the button list, with the ribbed
         * frames in the middle.
         */
        private val frameIds = intArrayOf(
            GlassIds.ciderRibbedButton7,
            GlassIds.ciderRibbedFrame1,
            GlassIds.ciderRibbedFrame2,
            GlassIds.ciderRibbedFrame3,
            GlassIds.ciderRibbedFrame4,
            GlassIds.ciderRibbedFrame5,
            GlassIds.ciderRibbedFrame6,
            GlassIds.ciderRibbedButton0
        )
    }
}
