package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class SeltzerGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.seltzerIdle1,
            GlassIds.seltzerIdle2,
            GlassIds.seltzerIdle3,
            GlassIds.seltzerIdle4,
            GlassIds.seltzerIdle5,
            GlassIds.seltzerIdle6
        )

        private val buttonIds = intArrayOf(
            GlassIds.seltzerButton1,
            GlassIds.seltzerButton2,
            GlassIds.seltzerButton3,
            GlassIds.seltzerButton4,
            GlassIds.seltzerButton5,
            GlassIds.seltzerButton6,
            GlassIds.seltzerButton7
        )

        /**
         * Runs from seltzerButton7, the fallback button icon, through nine seltzerFrame ids to
         * seltzerButton1, the button icon. Adding or removing frames changes getFrameCount.
         */
        private val frameIds = intArrayOf(
            GlassIds.seltzerButton7,
            GlassIds.seltzerFrame1,
            GlassIds.seltzerFrame2,
            GlassIds.seltzerFrame3,
            GlassIds.seltzerFrame4,
            GlassIds.seltzerFrame5,
            GlassIds.seltzerFrame6,
            GlassIds.seltzerFrame7,
            GlassIds.seltzerFrame8,
            GlassIds.seltzerFrame9,
            GlassIds.seltzerButton1
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.seltzerLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.seltzerBackground
    override val emptyRes: Int
        get() = GlassIds.seltzerEmpty
    override val colorRes: Int
        get() = ThemeIds.seltzerColor
    override val drinkType: DrinkType
        get() = DrinkType.Seltzer

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.seltzerButton1
        else -> GlassIds.seltzerIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.seltzerButton7
        else -> GlassIds.seltzerFallback
    }

    /**
     * Returns the shared companion array, not a copy, so writes into it reach every instance.
     */
    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    /**
     * 11 here, counted from frameIds only.
     */
    override fun getFrameCount() = frameIds.size

    /**
     * Valid indexes are 0..10; any other value throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
