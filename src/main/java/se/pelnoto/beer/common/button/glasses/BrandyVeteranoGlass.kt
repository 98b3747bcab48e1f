/*
 * Supplies the string, color and drawable resource ids that a Glass needs for the BrandyVeterano
 * drink type. Its companion arrays are shared by every instance. The default and button sequences
 * both hold 6 entries. frameIds uses its own brandy_veterano_frame_0 to frame_11 drawables and
 * ends with the button icon. getFrameId and getFrameCount read only frameIds, while getFrameIds
 * serves the other two arrays.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

/**
 * BrandyVeterano glass. It has its own color and a 13-entry frame sequence.
 */
class BrandyVeteranoGlass : Glass() {
    override val labelRes: Int get() {
        return R.string.brandy_veterano_label
    }

    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        // Returns the companion array itself, so changes a caller makes to it reach every
        // BrandyVeteranoGlass.
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val isDrinkingLabelRes: Int get() {
        return R.string.brandy_veterano_background
    }

    override fun getFrameId(frameIndex: Int): Int {
        // Valid indexes are 0 to 12. Index 0 gives brandy_veterano_frame_0 and index 12 gives
        // brandy_veterano_button_0. Any other index throws ArrayIndexOutOfBoundsException.
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return R.drawable.brandy_veterano_empty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.brandy_veterano_button_0 else R.drawable.brandy_veterano_default_0
    }

    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return R.color.theme_brandy_veterano
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        // Both fallbacks come from the frame arrays. In button mode it is frameIds[0],
        // brandy_veterano_frame_0, which is not an entry of buttonFrameIds. In default mode it is
        // default_5, the last entry of defaultFrameIds.
        return if (isButtonRes) R.drawable.brandy_veterano_frame_0 else R.drawable.brandy_veterano_default_5
    }

    override val drinkType: DrinkType get() {
        return DrinkType.BrandyVeterano
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            R.drawable.brandy_veterano_default_0,
            R.drawable.brandy_veterano_default_1,
            R.drawable.brandy_veterano_default_2,
            R.drawable.brandy_veterano_default_3,
            R.drawable.brandy_veterano_default_4,
            R.drawable.brandy_veterano_default_5
        )
        private val buttonFrameIds = intArrayOf(
            R.drawable.brandy_veterano_button_0,
            R.drawable.brandy_veterano_button_1,
            R.drawable.brandy_veterano_button_2,
            R.drawable.brandy_veterano_button_3,
            R.drawable.brandy_veterano_button_4,
            R.drawable.brandy_veterano_button_5
        )
        private val frameIds = intArrayOf(
            R.drawable.brandy_veterano_frame_0,
            R.drawable.brandy_veterano_frame_1,
            R.drawable.brandy_veterano_frame_2,
            R.drawable.brandy_veterano_frame_3,
            R.drawable.brandy_veterano_frame_4,
            R.drawable.brandy_veterano_frame_5,
            R.drawable.brandy_veterano_frame_6,
            R.drawable.brandy_veterano_frame_7,
            R.drawable.brandy_veterano_frame_8,
            R.drawable.brandy_veterano_frame_9,
            R.drawable.brandy_veterano_frame_10,
            R.drawable.brandy_veterano_frame_11,
            R.drawable.brandy_veterano_button_0
        )
    }
}
