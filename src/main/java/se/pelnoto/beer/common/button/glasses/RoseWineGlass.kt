package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class RoseWineGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.roseWineIdle1,
            GlassIds.roseWineIdle2,
            GlassIds.roseWineIdle3,
            GlassIds.roseWineIdle4,
            GlassIds.roseWineIdle5
        )

        private val buttonIds = intArrayOf(
            GlassIds.roseWineButton1,
            GlassIds.roseWineButton2,
            GlassIds.roseWineButton3,
            GlassIds.roseWineButton4,
            GlassIds.roseWineButton5,
            GlassIds.roseWineButton6
        )

        /**
         * Runs from roseWineButton6, the fallback button icon, through six roseWineFrame ids to
         * roseWineButton1, the button icon.
         */
        private val frameIds = intArrayOf(
            GlassIds.roseWineButton6,
            GlassIds.roseWineFrame1,
            GlassIds.roseWineFrame2,
            GlassIds.roseWineFrame3,
            GlassIds.roseWineFrame4,
            GlassIds.roseWineFrame5,
            GlassIds.roseWineFrame6,
            GlassIds.roseWineButton1
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.roseWineLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.roseWineBackground
    override val emptyRes: Int
        get() = GlassIds.roseWineEmpty
    override val colorRes: Int
        get() = ThemeIds.wineColor
    override val drinkType: DrinkType
        get() = DrinkType.WineRose

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.roseWineButton1
        else -> GlassIds.roseWineIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.roseWineButton6
        else -> GlassIds.roseWineFallback
    }

    /**
     * Returns the shared companion array, not a copy.
     */
    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    /**
     * 8 here, more than idleIds (5) or buttonIds (6).
     */
    override fun getFrameCount() = frameIds.size

    /**
     * Valid indexes are 0..7; any other value throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
