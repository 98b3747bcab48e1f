package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class ShotGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.shotIdle1,
            GlassIds.shotIdle2,
            GlassIds.shotIdle3,
            GlassIds.shotIdle4,
            GlassIds.shotIdle5,
            GlassIds.shotIdle6
        )

        private val buttonIds = intArrayOf(
            GlassIds.shotButton1,
            GlassIds.shotButton2,
            GlassIds.shotButton3,
            GlassIds.shotButton4,
            GlassIds.shotButton5,
            GlassIds.shotButton6,
            GlassIds.shotButton7
        )

        /**
         * Runs from shotButton7, the fallback button icon, to shotButton1, the button icon, with
         * five shotFrame ids between them.
         */
        private val frameIds = intArrayOf(
            GlassIds.shotButton7,
            GlassIds.shotFrame1,
            GlassIds.shotFrame2,
            GlassIds.shotFrame3,
            GlassIds.shotFrame4,
            GlassIds.shotFrame5,
            GlassIds.shotButton1
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.shotLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.shotBackground

    override val emptyRes: Int
        get() = GlassIds.shotEmpty
    override val colorRes: Int
        get() = ThemeIds.shotColor
    override val drinkType: DrinkType
        get() = DrinkType.Shot

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.shotButton1
        else -> GlassIds.shotIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.shotButton7
        else -> GlassIds.shotFallback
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
