/*
 * Supplies rosé wine resources to the Glass base class: label strings, an empty-glass drawable, a
 * color, its DrinkType and three drawable lists held in the companion object. getFrameIds gives
 * five idle or six button drawables by its flag. frameIds is longer than the button list and is
 * what getFrameCount and getFrameId use.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class RoseWineGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.rose_wine_idle_1,
            R.drawable.rose_wine_idle_2,
            R.drawable.rose_wine_idle_3,
            R.drawable.rose_wine_idle_4,
            R.drawable.rose_wine_idle_5
        )

        /**
         * Its last entry, rose_wine_button_6, is the button fallback and the first entry of
         * frameIds.
         */
        private val buttonIds = intArrayOf(
            R.drawable.rose_wine_button_1,
            R.drawable.rose_wine_button_2,
            R.drawable.rose_wine_button_3,
            R.drawable.rose_wine_button_4,
            R.drawable.rose_wine_button_5,
            R.drawable.rose_wine_button_6
        )

        /**
         * Eight entries: the button fallback, six frame drawables, then rose_wine_button_1, the
         * icon getIconRes returns for buttons.
         */
        private val frameIds = intArrayOf(
            R.drawable.rose_wine_button_6,
            R.drawable.rose_wine_frame_1,
            R.drawable.rose_wine_frame_2,
            R.drawable.rose_wine_frame_3,
            R.drawable.rose_wine_frame_4,
            R.drawable.rose_wine_frame_5,
            R.drawable.rose_wine_frame_6,
            R.drawable.rose_wine_button_1
        )
    }

    override val labelRes: Int
        get() = R.string.rose_wine_label
    override val isDrinkingLabelRes: Int
        get() = R.string.rose_wine_background
    override val emptyRes: Int
        get() = R.drawable.rose_wine_empty
    /**
     * Same color resource as the red wine glass.
     */
    override val colorRes: Int
        get() = R.color.theme_wine
    override val drinkType: DrinkType
        get() = DrinkType.WineRose

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.rose_wine_button_1
        else -> R.drawable.rose_wine_idle_1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.rose_wine_button_6
        else -> R.drawable.rose_wine_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Accepts 0..7, as getFrameCount() returns 8; other indexes throw
     * ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
