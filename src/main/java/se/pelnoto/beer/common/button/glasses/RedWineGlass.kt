package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class RedWineGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.redWineIdle1,
            GlassIds.redWineIdle2,
            GlassIds.redWineIdle3,
            GlassIds.redWineIdle4,
            GlassIds.redWineIdle5,
            GlassIds.redWineIdle6
        )

        private val buttonIds = intArrayOf(
            GlassIds.redWineButton1,
            GlassIds.redWineButton2,
            GlassIds.redWineButton3,
            GlassIds.redWineButton4,
            GlassIds.redWineButton5,
            GlassIds.redWineButton6,
            GlassIds.redWineButton7
        )

        /**
         * Runs from redWineButton7, the fallback button icon, to redWineButton1, the button icon,
         * with five redWineFrame ids between them.
         */
        private val frameIds = intArrayOf(
            GlassIds.redWineButton7,
            GlassIds.redWineFrame1,
            GlassIds.redWineFrame2,
            GlassIds.redWineFrame3,
            GlassIds.redWineFrame4,
            GlassIds.redWineFrame5,
            GlassIds.redWineButton1
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.redWineLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.redWineBackground
    override val emptyRes: Int
        get() = GlassIds.redWineEmpty
    override val colorRes: Int
        get() = ThemeIds.wineColor
    override val drinkType: DrinkType
        get() = DrinkType.WineRed

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.redWineButton1
        else -> GlassIds.redWineIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.redWineButton7
        else -> GlassIds.redWineFallback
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
