package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class WeinschorleGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.weinschorleIdle1,
            GlassIds.weinschorleIdle2,
            GlassIds.weinschorleIdle3,
            GlassIds.weinschorleIdle4,
            GlassIds.weinschorleIdle5,
            GlassIds.weinschorleIdle6
        )

        private val buttonIds = intArrayOf(
            GlassIds.weinschorleButton1,
            GlassIds.weinschorleButton2,
            GlassIds.weinschorleButton3,
            GlassIds.weinschorleButton4,
            GlassIds.weinschorleButton5,
            GlassIds.weinschorleButton6,
            GlassIds.weinschorleButton7
        )

        /**
         * The longest transition of these glasses. It runs from weinschorleButton7, the fallback
         * button icon, through ten weinschorleFrame ids to weinschorleButton1, the button icon.
         */
        private val frameIds = intArrayOf(
            GlassIds.weinschorleButton7,
            GlassIds.weinschorleFrame1,
            GlassIds.weinschorleFrame2,
            GlassIds.weinschorleFrame3,
            GlassIds.weinschorleFrame4,
            GlassIds.weinschorleFrame5,
            GlassIds.weinschorleFrame6,
            GlassIds.weinschorleFrame7,
            GlassIds.weinschorleFrame8,
            GlassIds.weinschorleFrame9,
            GlassIds.weinschorleFrame10,
            GlassIds.weinschorleButton1
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.weinschorleLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.weinschorleBackground
    override val emptyRes: Int
        get() = GlassIds.weinschorleEmpty
    /**
     * Shared with SpritzerGlass, RedWineGlass and RoseWineGlass.
     */
    override val colorRes: Int
        get() = ThemeIds.wineColor
    override val drinkType: DrinkType
        get() = DrinkType.Weinschorle

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.weinschorleButton1
        else -> GlassIds.weinschorleIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.weinschorleButton7
        else -> GlassIds.weinschorleFallback
    }

    /**
     * Returns the shared companion array, not a copy, so writes into it reach every instance.
     */
    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    /**
     * 12 here, counted from frameIds only.
     */
    override fun getFrameCount() = frameIds.size

    /**
     * Valid indexes are 0..11; any other value throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
