/*
 * Supplies the string, color and drawable resource ids that a Glass needs for the Champagne drink
 * type. The companion arrays are shared by all instances: 6 default frames, 7 button frames and a
 * 7-entry frameIds sequence. isButtonRes chooses the first two. getFrameId and getFrameCount index
 * frameIds, which starts at the button fallback drawable and ends at the button icon.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class ChampagneGlass : Glass() {
    override val labelRes: Int get() {
        return R.string.champagne_label
    }

    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        // The returned array is the shared companion instance, not a copy.
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val isDrinkingLabelRes: Int get() {
        return R.string.champagne_background
    }

    override fun getFrameId(frameIndex: Int): Int {
        // Valid indexes are 0 to 6. Index 0 is champagne_button_6 and index 6 is
        // champagne_button_0. Out-of-range indexes throw ArrayIndexOutOfBoundsException.
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return R.drawable.champagne_empty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.champagne_button_0 else R.drawable.champagne_default_0
    }

    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return R.color.theme_champagne
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        // champagne_button_6 is both the last button frame and frameIds[0]. The default-mode
        // fallback is a drawable outside defaultFrameIds.
        return if (isButtonRes) R.drawable.champagne_button_6 else R.drawable.champagne_fallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.Champagne
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            R.drawable.champagne_default_0,
            R.drawable.champagne_default_1,
            R.drawable.champagne_default_2,
            R.drawable.champagne_default_3,
            R.drawable.champagne_default_4,
            R.drawable.champagne_default_5
        )
        private val buttonFrameIds = intArrayOf(
            R.drawable.champagne_button_0,
            R.drawable.champagne_button_1,
            R.drawable.champagne_button_2,
            R.drawable.champagne_button_3,
            R.drawable.champagne_button_4,
            R.drawable.champagne_button_5,
            R.drawable.champagne_button_6
        )
        private val frameIds = intArrayOf(
            R.drawable.champagne_button_6,
            R.drawable.champagne_frame_1,
            R.drawable.champagne_frame_2,
            R.drawable.champagne_frame_3,
            R.drawable.champagne_frame_4,
            R.drawable.champagne_frame_5,
            R.drawable.champagne_button_0
        )
    }
}
