package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class RumGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.rumIdle1,
            GlassIds.rumIdle2,
            GlassIds.rumIdle3,
            GlassIds.rumIdle4,
            GlassIds.rumIdle5,
            GlassIds.rumIdle6,
            GlassIds.rumIdle7,
            GlassIds.rumIdle8
        )

        private val buttonIds = intArrayOf(
            GlassIds.rumButton1,
            GlassIds.rumButton2,
            GlassIds.rumButton3,
            GlassIds.rumButton4,
            GlassIds.rumButton5,
            GlassIds.rumButton6,
            GlassIds.rumButton7,
            GlassIds.rumButton8,
            GlassIds.rumButton9
        )

        /**
         * Runs from rumButton9, the fallback button icon, to rumButton1. That end is the icon
         * returned by getIconRes.
         */
        private val frameIds = intArrayOf(
            GlassIds.rumButton9,
            GlassIds.rumFrame1,
            GlassIds.rumFrame2,
            GlassIds.rumFrame3,
            GlassIds.rumFrame4,
            GlassIds.rumFrame5,
            GlassIds.rumButton1
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.rumLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.rumBackground
    override val emptyRes: Int
        get() = GlassIds.rumEmpty
    /**
     * Shared with WhiskyGlass.
     */
    override val colorRes: Int
        get() = ThemeIds.spiritColor
    override val drinkType: DrinkType
        get() = DrinkType.Rum

    /**
     * Uses the first entry of each list as the icon, like the other glasses.
     */
    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.rumButton1
        else -> GlassIds.rumIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.rumButton9
        else -> GlassIds.rumFallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    /**
     * 7 here, fewer than both idleIds (8) and buttonIds (9).
     */
    override fun getFrameCount() = frameIds.size

    /**
     * Valid indexes are 0..6; any other value throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
