/*
 * Supplies the string, color and drawable resource ids that a Glass needs for the Cognac drink
 * type. Its shared companion arrays are the shortest here: 5 default frames, 6 button frames and 6
 * frameIds entries. isButtonRes chooses between the first two. getFrameId and getFrameCount serve
 * frameIds, which starts at the button fallback drawable and ends at the button icon.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class CognacGlass : Glass() {
    override val labelRes: Int get() {
        return R.string.cognac_label
    }

    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        // Returns the companion array itself, shared by all CognacGlass instances.
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val isDrinkingLabelRes: Int get() {
        return R.string.cognac_background
    }

    override fun getFrameId(frameIndex: Int): Int {
        // Valid indexes are 0 to 5. Index 0 is cognac_button_5 and index 5 is cognac_button_0. Any
        // other index throws ArrayIndexOutOfBoundsException.
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return R.drawable.cognac_empty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.cognac_button_0 else R.drawable.cognac_default_0
    }

    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return R.color.theme_cognac
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        // cognac_button_5 is the last of the 6 button frames and frameIds[0].
        return if (isButtonRes) R.drawable.cognac_button_5 else R.drawable.cognac_fallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.Cognac
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            R.drawable.cognac_default_0,
            R.drawable.cognac_default_1,
            R.drawable.cognac_default_2,
            R.drawable.cognac_default_3,
            R.drawable.cognac_default_4
        )
        private val buttonFrameIds = intArrayOf(
            R.drawable.cognac_button_0,
            R.drawable.cognac_button_1,
            R.drawable.cognac_button_2,
            R.drawable.cognac_button_3,
            R.drawable.cognac_button_4,
            R.drawable.cognac_button_5
        )
        private val frameIds = intArrayOf(
            R.drawable.cognac_button_5,
            R.drawable.cognac_frame_1,
            R.drawable.cognac_frame_2,
            R.drawable.cognac_frame_3,
            R.drawable.cognac_frame_4,
            R.drawable.cognac_button_0
        )
    }
}
