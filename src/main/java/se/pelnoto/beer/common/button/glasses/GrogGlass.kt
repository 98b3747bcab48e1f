package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class GrogGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.grogIdle1,
            GlassIds.grogIdle2,
            GlassIds.grogIdle3,
            GlassIds.grogIdle4,
            GlassIds.grogIdle5,
            GlassIds.grogIdle6
        )

        private val buttonIds = intArrayOf(
            GlassIds.grogButton1,
            GlassIds.grogButton2,
            GlassIds.grogButton3,
            GlassIds.grogButton4,
            GlassIds.grogButton5,
            GlassIds.grogButton6,
            GlassIds.grogButton7
        )

        /**
         * Runs from grogButton7, the fallback button icon, to grogButton1, the button icon, with
         * the five grogFrame ids between them.
         */
        private val frameIds = intArrayOf(
            GlassIds.grogButton7,
            GlassIds.grogFrame1,
            GlassIds.grogFrame2,
            GlassIds.grogFrame3,
            GlassIds.grogFrame4,
            GlassIds.grogFrame5,
            GlassIds.grogButton1
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.grogLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.grogBackground
    override val emptyRes: Int
        get() = GlassIds.grogEmpty
    /**
     * Same colour as GrogGtGlass, so only drinkType and the ids tell the two glasses apart.
     */
    override val colorRes: Int
        get() = ThemeIds.grogColor
    override val drinkType: DrinkType
        get() = DrinkType.Grog

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.grogButton1
        else -> GlassIds.grogIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.grogButton7
        else -> GlassIds.grogFallback
    }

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
