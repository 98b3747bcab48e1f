/*
 * Supplies resource ids for the CiderRibbed drink type. It reuses CiderGlass's label, drinking
 * label and color strings but has its own drawables. The shared companion arrays hold 7 default
 * frames, 8 button frames and 8 frameIds entries. isButtonRes chooses between the first two.
 * getFrameId and getFrameCount work on frameIds, whose first and last entries are the button
 * fallback and the button icon.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class CiderRibbedGlass : Glass() {
    override val labelRes: Int get() {
        return R.string.cider_label
    }

    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        // Returns the companion array itself, shared by all instances, not a copy.
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val isDrinkingLabelRes: Int get() {
        return R.string.cider_background
    }

    override fun getFrameId(frameIndex: Int): Int {
        // Valid indexes are 0 to 7. Index 0 is cider_ribbed_button_7 and index 7 is
        // cider_ribbed_button_0. Anything else throws ArrayIndexOutOfBoundsException.
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return R.drawable.cider_ribbed_empty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.cider_ribbed_button_0 else R.drawable.cider_ribbed_default_0
    }

    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return R.color.theme_cider
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        // cider_ribbed_button_7 is the last of the 8 button frames and also frameIds[0].
        return if (isButtonRes) R.drawable.cider_ribbed_button_7 else R.drawable.cider_ribbed_fallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.CiderRibbed
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            R.drawable.cider_ribbed_default_0,
            R.drawable.cider_ribbed_default_1,
            R.drawable.cider_ribbed_default_2,
            R.drawable.cider_ribbed_default_3,
            R.drawable.cider_ribbed_default_4,
            R.drawable.cider_ribbed_default_5,
            R.drawable.cider_ribbed_default_6
        )
        private val buttonFrameIds = intArrayOf(
            R.drawable.cider_ribbed_button_0,
            R.drawable.cider_ribbed_button_1,
            R.drawable.cider_ribbed_button_2,
            R.drawable.cider_ribbed_button_3,
            R.drawable.cider_ribbed_button_4,
            R.drawable.cider_ribbed_button_5,
            R.drawable.cider_ribbed_button_6,
            R.drawable.cider_ribbed_button_7
        )
        private val frameIds = intArrayOf(
            R.drawable.cider_ribbed_button_7,
            R.drawable.cider_ribbed_frame_1,
            R.drawable.cider_ribbed_frame_2,
            R.drawable.cider_ribbed_frame_3,
            R.drawable.cider_ribbed_frame_4,
            R.drawable.cider_ribbed_frame_5,
            R.drawable.cider_ribbed_frame_6,
            R.drawable.cider_ribbed_button_0
        )
    }
}
