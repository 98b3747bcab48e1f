/*
 * Supplies the grog drink's resources to the Glass base class: label strings, an empty-glass
 * drawable, a theme color, its DrinkType and three drawable lists. The lists live in the companion
 * object, so all GrogGlass instances share them; getFrameIds hands out the idle or button list,
 * while getFrameCount and getFrameId read only frameIds.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class GrogGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.grog_idle_1,
            R.drawable.grog_idle_2,
            R.drawable.grog_idle_3,
            R.drawable.grog_idle_4,
            R.drawable.grog_idle_5,
            R.drawable.grog_idle_6
        )

        /**
         * The last entry, grog_button_7, is also what getFallbackIconRes returns for buttons and
         * what frameIds starts with.
         */
        private val buttonIds = intArrayOf(
            R.drawable.grog_button_1,
            R.drawable.grog_button_2,
            R.drawable.grog_button_3,
            R.drawable.grog_button_4,
            R.drawable.grog_button_5,
            R.drawable.grog_button_6,
            R.drawable.grog_button_7
        )

        /**
         * Seven entries, running from the button fallback through five frame drawables to
         * grog_button_1, the button icon returned by getIconRes.
         */
        private val frameIds = intArrayOf(
            R.drawable.grog_button_7,
            R.drawable.grog_frame_1,
            R.drawable.grog_frame_2,
            R.drawable.grog_frame_3,
            R.drawable.grog_frame_4,
            R.drawable.grog_frame_5,
            R.drawable.grog_button_1
        )
    }

    override val labelRes: Int
        get() = R.string.grog_label
    override val isDrinkingLabelRes: Int
        get() = R.string.grog_background
    override val emptyRes: Int
        get() = R.drawable.grog_empty
    override val colorRes: Int
        get() = R.color.theme_grog
    override val drinkType: DrinkType
        get() = DrinkType.Grog

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.grog_button_1
        else -> R.drawable.grog_idle_1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.grog_button_7
        else -> R.drawable.grog_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Valid indexes are 0 until getFrameCount(), here 0..6; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
