package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * Cognac glass: 5 default, 6 button and 6 sequence frames.
 */
class CognacGlass : Glass() {
    override val labelRes: Int get() {
        return CategoryPriorities.cognacLabel
    }

    /**
     * Returns the shared companion arrays, of 6 entries for button use and 5 otherwise.
     */
    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val backgroundRes: Int get() {
        return CategoryPriorities.cognacBackground
    }

    /**
     * Valid indices are 0..5. Others throw ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int): Int {
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return GlassIds.cognacEmpty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.cognacButton0 else GlassIds.cognacDefault0
    }

    /**
     * Returns 6. The default list has only 5.
     */
    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return ThemeIds.cognacColor
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.cognacButton5 else GlassIds.cognacFallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.Cognac
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            GlassIds.cognacDefault0,
            GlassIds.cognacDefault1,
            GlassIds.cognacDefault2,
            GlassIds.cognacDefault3,
            GlassIds.cognacDefault4
        )
        private val buttonFrameIds = intArrayOf(
            GlassIds.cognacButton0,
            GlassIds.cognacButton1,
            GlassIds.cognacButton2,
            GlassIds.cognacButton3,
            GlassIds.cognacButton4,
            GlassIds.cognacButton5
        )
        /**
         * Button5, then Frame1..Frame4, then Button0. Button5 is also the button fallback.
         */
        private val frameIds = intArrayOf(
            GlassIds.cognacButton5,
            GlassIds.cognacFrame1,
            GlassIds.cognacFrame2,
            GlassIds.cognacFrame3,
            GlassIds.cognacFrame4,
            GlassIds.cognacButton0
        )
    }
}
