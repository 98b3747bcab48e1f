package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * Each glass pairs an idle sequence, a button sequence and one transition sequence in frameIds.
 * Frame counts and indexes below come from frameIds only.
 */
class GrogGtGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            GlassIds.grogGtIdle1,
            GlassIds.grogGtIdle2,
            GlassIds.grogGtIdle3,
            GlassIds.grogGtIdle4,
            GlassIds.grogGtIdle5,
            GlassIds.grogGtIdle6,
            GlassIds.grogGtIdle7,
        )

        private val buttonIds = intArrayOf(
            GlassIds.grogGtButton1,
            GlassIds.grogGtButton2,
            GlassIds.grogGtButton3,
            GlassIds.grogGtButton4,
            GlassIds.grogGtButton5,
            GlassIds.grogGtButton6,
            GlassIds.grogGtButton7,
            GlassIds.grogGtButton8,
        )

        /**
         * Starts on grogGtButton8, the fallback button icon, and ends on grogGtButton1, the button
         * icon from getIconRes. The sequence therefore joins those two images.
         */
        private val frameIds = intArrayOf(
            GlassIds.grogGtButton8,
            GlassIds.grogGtFrame1,
            GlassIds.grogGtFrame2,
            GlassIds.grogGtFrame3,
            GlassIds.grogGtFrame4,
            GlassIds.grogGtFrame5,
            GlassIds.grogGtFrame6,
            GlassIds.grogGtButton1,
        )
    }

    override val labelRes: Int
        get() = CategoryPriorities.grogGtLabel
    override val backgroundRes: Int
        get() = CategoryPriorities.grogGtBackground
    override val emptyRes: Int
        get() = GlassIds.grogGtEmpty
    override val colorRes: Int
        get() = ThemeIds.grogColor
    override val drinkType: DrinkType
        get() = DrinkType.GrogGT

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> GlassIds.grogGtButton1
        else -> GlassIds.grogGtIdle1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when(isButtonRes) {
        true -> GlassIds.grogGtButton8
        else -> GlassIds.grogGtFallback
    }

    /**
     * Returns the companion array itself, shared by every instance, so a caller writing into it
     * changes it for all glasses of this kind.
     */
    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    /**
     * 8 here; idleIds has 7 and buttonIds has 8, neither of which is counted.
     */
    override fun getFrameCount() = frameIds.size

    /**
     * Valid indexes are 0..7; any other value throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
