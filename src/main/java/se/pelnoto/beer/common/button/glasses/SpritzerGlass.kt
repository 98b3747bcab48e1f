package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class SpritzerGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.spritzerIdle1,
            GlassIds.spritzerIdle2,
            GlassIds.spritzerIdle3,
            GlassIds.spritzerIdle4,
            GlassIds.spritzerIdle5,
            GlassIds.spritzerIdle6
        )

        private val buttonIds = intArrayOf(
            GlassIds.spritzerButton1,
            GlassIds.spritzerButton2,
            GlassIds.spritzerButton3,
            GlassIds.spritzerButton4,
            GlassIds.spritzerButton5,
            GlassIds.spritzerButton6,
            GlassIds.spritzerButton7
        )

        /**
         * Runs from spritzerButton7, the fallback button icon, through eight spritzerFrame ids to
         * spritzerButton1, the button icon.
         */
        private val frameIds = intArrayOf(
            GlassIds.spritzerButton7,
            GlassIds.spritzerFrame1,
            GlassIds.spritzerFrame2,
            GlassIds.spritzerFrame3,
            GlassIds.spritzerFrame4,
            GlassIds.spritzerFrame5,
            GlassIds.spritzerFrame6,
            GlassIds.spritzerFrame7,
            GlassIds.spritzerFrame8,
            GlassIds.spritzerButton1
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.spritzerLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.spritzerBackground
    override val emptyRes: Int
        get() = GlassIds.spritzerEmpty
    /**
     * wineColor is shared with WeinschorleGlass, RedWineGlass and RoseWineGlass.
     */
    override val colorRes: Int
        get() = ThemeIds.wineColor
    override val drinkType: DrinkType
        get() = DrinkType.Spritzer

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.spritzerButton1
        else -> GlassIds.spritzerIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.spritzerButton7
        else -> GlassIds.spritzerFallback
    }

    /**
     * Returns the shared companion array, not a copy.
     */
    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    /**
     * 10 here, counted from frameIds only.
     */
    override fun getFrameCount() = frameIds.size

    /**
     * Valid indexes are 0..9; any other value throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
