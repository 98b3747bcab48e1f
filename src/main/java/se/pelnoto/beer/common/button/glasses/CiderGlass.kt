/*
 * Supplies the string, color and drawable resource ids that a Glass needs for the Cider drink
 * type. Its shared companion arrays have the same sizes as ChampagneGlass: 6 default, 7 button and
 * 7 frameIds entries. getFrameIds chooses between the default and button arrays. getFrameId walks
 * frameIds, which runs from the button fallback drawable to the button icon.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class CiderGlass : Glass() {
    override val labelRes: Int get() {
        return R.string.cider_label
    }

    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        // Gives callers the companion array directly, so a write into it affects every CiderGlass.
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val isDrinkingLabelRes: Int get() {
        return R.string.cider_background
    }

    override fun getFrameId(frameIndex: Int): Int {
        // Valid indexes are 0 to 6, from cider_button_6 at 0 to cider_button_0 at 6. Other indexes
        // throw ArrayIndexOutOfBoundsException.
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return R.drawable.cider_empty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.cider_button_0 else R.drawable.cider_default_0
    }

    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return R.color.theme_cider
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        // The button fallback cider_button_6 is the last of the 7 button frames.
        return if (isButtonRes) R.drawable.cider_button_6 else R.drawable.cider_fallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.Cider
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            R.drawable.cider_default_0,
            R.drawable.cider_default_1,
            R.drawable.cider_default_2,
            R.drawable.cider_default_3,
            R.drawable.cider_default_4,
            R.drawable.cider_default_5
        )
        private val buttonFrameIds = intArrayOf(
            R.drawable.cider_button_0,
            R.drawable.cider_button_1,
            R.drawable.cider_button_2,
            R.drawable.cider_button_3,
            R.drawable.cider_button_4,
            R.drawable.cider_button_5,
            R.drawable.cider_button_6
        )
        private val frameIds = intArrayOf(
            R.drawable.cider_button_6,
            R.drawable.cider_frame_1,
            R.drawable.cider_frame_2,
            R.drawable.cider_frame_3,
            R.drawable.cider_frame_4,
            R.drawable.cider_frame_5,
            R.drawable.cider_button_0
        )
    }
}
