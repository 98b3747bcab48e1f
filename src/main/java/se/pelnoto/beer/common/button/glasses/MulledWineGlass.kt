/*
 * Gives the Glass base class everything it needs for mulled wine: string ids, an empty-glass
 * drawable, a color, its DrinkType and three drawable lists shared through the companion object.
 * getFrameIds returns the five idle or six button drawables depending on its flag. The separate
 * frameIds list is what getFrameCount sizes and getFrameId indexes.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class MulledWineGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.mulled_wine_idle_1,
            R.drawable.mulled_wine_idle_2,
            R.drawable.mulled_wine_idle_3,
            R.drawable.mulled_wine_idle_4,
            R.drawable.mulled_wine_idle_5
        )

        /**
         * Its last entry, mulled_wine_button_6, is reused as the button fallback and as the first
         * entry of frameIds.
         */
        private val buttonIds = intArrayOf(
            R.drawable.mulled_wine_button_1,
            R.drawable.mulled_wine_button_2,
            R.drawable.mulled_wine_button_3,
            R.drawable.mulled_wine_button_4,
            R.drawable.mulled_wine_button_5,
            R.drawable.mulled_wine_button_6
        )

        /**
         * Six entries, from the button fallback through four frame drawables to
         * mulled_wine_button_1, the button icon from getIconRes.
         */
        private val frameIds = intArrayOf(
            R.drawable.mulled_wine_button_6,
            R.drawable.mulled_wine_frame_1,
            R.drawable.mulled_wine_frame_2,
            R.drawable.mulled_wine_frame_3,
            R.drawable.mulled_wine_frame_4,
            R.drawable.mulled_wine_button_1
        )
    }

    override val labelRes: Int
        get() = R.string.mulled_wine_label
    override val isDrinkingLabelRes: Int
        get() = R.string.mulled_wine_background
    override val emptyRes: Int
        get() = R.drawable.mulled_wine_empty
    override val colorRes: Int
        get() = R.color.theme_mulled_wine
    override val drinkType: DrinkType
        get() = DrinkType.WineMulled

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.mulled_wine_button_1
        else -> R.drawable.mulled_wine_idle_1
    }

    /**
     * For idle use the fallback is a dedicated drawable that appears in none of the three lists.
     */
    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.mulled_wine_button_6
        else -> R.drawable.mulled_wine_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Accepts 0..5, matching getFrameCount(); larger or negative indexes throw.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
