package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class MulledWineGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.mulledWineIdle1,
            GlassIds.mulledWineIdle2,
            GlassIds.mulledWineIdle3,
            GlassIds.mulledWineIdle4,
            GlassIds.mulledWineIdle5
        )

        private val buttonIds = intArrayOf(
            GlassIds.mulledWineButton1,
            GlassIds.mulledWineButton2,
            GlassIds.mulledWineButton3,
            GlassIds.mulledWineButton4,
            GlassIds.mulledWineButton5,
            GlassIds.mulledWineButton6
        )

        /**
         * Runs from mulledWineButton6, the fallback button icon, to mulledWineButton1, the button
         * icon. Only four frames lie between them, so this is the shortest sequence here.
         */
        private val frameIds = intArrayOf(
            GlassIds.mulledWineButton6,
            GlassIds.mulledWineFrame1,
            GlassIds.mulledWineFrame2,
            GlassIds.mulledWineFrame3,
            GlassIds.mulledWineFrame4,
            GlassIds.mulledWineButton1
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.mulledWineLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.mulledWineBackground
    override val emptyRes: Int
        get() = GlassIds.mulledWineEmpty
    override val colorRes: Int
        get() = ThemeIds.mulledWineColor
    override val drinkType: DrinkType
        get() = DrinkType.WineMulled

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.mulledWineButton1
        else -> GlassIds.mulledWineIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.mulledWineButton6
        else -> GlassIds.mulledWineFallback
    }

    /**
     * Returns the shared companion array, not a copy.
     */
    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    /**
     * 6 here; idleIds has 5 and buttonIds has 6.
     */
    override fun getFrameCount() = frameIds.size

    /**
     * Valid indexes are 0..5; any other value throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
