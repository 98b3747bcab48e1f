package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class WhiskyGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.whiskyIdle1,
            GlassIds.whiskyIdle2,
            GlassIds.whiskyIdle3,
            GlassIds.whiskyIdle4,
            GlassIds.whiskyIdle5,
            GlassIds.whiskyIdle6
        )

        private val buttonIds = intArrayOf(
            GlassIds.whiskyButton1,
            GlassIds.whiskyButton2,
            GlassIds.whiskyButton3,
            GlassIds.whiskyButton4,
            GlassIds.whiskyButton5,
            GlassIds.whiskyButton6,
            GlassIds.whiskyButton7
        )

        /**
         * Runs from whiskyButton7, the fallback button icon, to whiskyButton1, the button icon,
         * with five whiskyFrame ids between them.
         */
        private val frameIds = intArrayOf(
            GlassIds.whiskyButton7,
            GlassIds.whiskyFrame1,
            GlassIds.whiskyFrame2,
            GlassIds.whiskyFrame3,
            GlassIds.whiskyFrame4,
            GlassIds.whiskyFrame5,
            GlassIds.whiskyButton1
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.whiskyLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.whiskyBackground
    override val emptyRes: Int
        get() = GlassIds.whiskyEmpty
    /**
     * Shared with RumGlass.
     */
    override val colorRes: Int
        get() = ThemeIds.spiritColor
    override val drinkType: DrinkType
        get() = DrinkType.Whisky

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.whiskyButton1
        else -> GlassIds.whiskyIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.whiskyButton7
        else -> GlassIds.whiskyFallback
    }

    /**
     * Returns the shared companion array, not a copy, so writes into it reach every instance.
     */
    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    /**
     * 7 here, counted from frameIds only.
     */
    override fun getFrameCount() = frameIds.size

    /**
     * Valid indexes are 0..6; any other value throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
