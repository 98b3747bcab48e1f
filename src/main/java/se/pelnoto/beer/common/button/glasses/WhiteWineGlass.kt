/*
 * Supplies the white wine glass's label strings, color, drink type and drawable frames to the
 * shared Glass behavior. Button and fill icons come from two separate lists, chosen by the
 * isButtonRes flag. The animation frames come from a third list that is indexed by position.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class WhiteWineGlass : Glass() {
    override val isDrinkingLabelRes = R.string.wine_white_background
    override val emptyRes = R.drawable.wine_white_empty
    override val labelRes = R.string.wine_white_label
    override val colorRes = R.color.theme_wine_white
    /**
     * Returns 7, the size of frameResIds. Valid indexes for getFrameId are therefore 0 to 6, and
     * any other index throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameCount(): Int =
        frameResIds.size
    override val drinkType = DrinkType.WineWhite

    override protected fun getFrameIds(isButtonRes: Boolean) =
        if (isButtonRes) buttonResIds else fillResIds

    override fun getIconRes(isButtonRes: Boolean) = if (isButtonRes) R.drawable.wine_white_button_0 else R.drawable.wine_white_fill_0
    override fun getFallbackIconRes(isButtonRes: Boolean) = if (isButtonRes) R.drawable.wine_white_button_6 else R.drawable.wine_white_fallback
    override fun getFrameId(frameIndex: Int) = frameResIds[frameIndex]

    companion object {
        /**
         * Holds six entries while buttonResIds holds seven, so the index range of the array from
         * getFrameIds depends on the flag.
         */
        private val fillResIds = intArrayOf(
            R.drawable.wine_white_fill_0,
            R.drawable.wine_white_fill_1,
            R.drawable.wine_white_fill_2,
            R.drawable.wine_white_fill_3,
            R.drawable.wine_white_fill_4,
            R.drawable.wine_white_fill_5
        )

        private val buttonResIds = intArrayOf(
            R.drawable.wine_white_button_0,
            R.drawable.wine_white_button_1,
            R.drawable.wine_white_button_2,
            R.drawable.wine_white_button_3,
            R.drawable.wine_white_button_4,
            R.drawable.wine_white_button_5,
            R.drawable.wine_white_button_6
        )

        /**
         * Starts at button_6 (the button fallback icon) and ends at button_0 (the button icon from
         * getIconRes). Stepping through it therefore moves from one button state to the other by
         * way of frame_1 to frame_5.
         */
        private val frameResIds = intArrayOf(
            R.drawable.wine_white_button_6,
            R.drawable.wine_white_frame_1,
            R.drawable.wine_white_frame_2,
            R.drawable.wine_white_frame_3,
            R.drawable.wine_white_frame_4,
            R.drawable.wine_white_frame_5,
            R.drawable.wine_white_button_0
        )
    }
}
