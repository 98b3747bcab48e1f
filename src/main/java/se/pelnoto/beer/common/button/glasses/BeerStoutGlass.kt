/*
 * Supplies the string, color and drawable resource ids that a Glass needs for the BeerStout drink
 * type. Every instance shares the companion frame arrays. isButtonRes chooses between the 9-entry
 * button sequence and the 8-entry default sequence. frameIds is read one index at a time through
 * getFrameId and bounded by getFrameCount. Its ends are the same drawables that getFallbackIconRes
 * and getIconRes return in button mode.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

/**
 * BeerStout glass. It shares R.color.theme_beer with the other beer glasses.
 */
class BeerStoutGlass : Glass() {
    override val labelRes: Int get() {
        return R.string.beer_stout_label
    }

    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        // Hands out the shared array directly, so writing into the result alters it for all
        // BeerStoutGlass instances.
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val isDrinkingLabelRes: Int get() {
        return R.string.beer_stout_background
    }

    override fun getFrameId(frameIndex: Int): Int {
        // frameIds has 9 entries, so valid indexes are 0 to 8. Index 0 is beer_stout_button_8 and
        // index 8 is beer_stout_button_0. A larger or negative index throws
        // ArrayIndexOutOfBoundsException.
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return R.drawable.beer_stout_empty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.beer_stout_button_0 else R.drawable.beer_stout_default_0
    }

    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return R.color.theme_beer
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        // beer_stout_button_8 is the last entry of buttonFrameIds, while the non-button fallback
        // is a drawable outside defaultFrameIds.
        return if (isButtonRes) R.drawable.beer_stout_button_8 else R.drawable.beer_stout_fallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.BeerStout
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            R.drawable.beer_stout_default_0,
            R.drawable.beer_stout_default_1,
            R.drawable.beer_stout_default_2,
            R.drawable.beer_stout_default_3,
            R.drawable.beer_stout_default_4,
            R.drawable.beer_stout_default_5,
            R.drawable.beer_stout_default_6,
            R.drawable.beer_stout_default_7
        )
        private val buttonFrameIds = intArrayOf(
            R.drawable.beer_stout_button_0,
            R.drawable.beer_stout_button_1,
            R.drawable.beer_stout_button_2,
            R.drawable.beer_stout_button_3,
            R.drawable.beer_stout_button_4,
            R.drawable.beer_stout_button_5,
            R.drawable.beer_stout_button_6,
            R.drawable.beer_stout_button_7,
            R.drawable.beer_stout_button_8
        )
        private val frameIds = intArrayOf(
            R.drawable.beer_stout_button_8,
            R.drawable.beer_stout_frame_1,
            R.drawable.beer_stout_frame_2,
            R.drawable.beer_stout_frame_3,
            R.drawable.beer_stout_frame_4,
            R.drawable.beer_stout_frame_5,
            R.drawable.beer_stout_frame_6,
            R.drawable.beer_stout_frame_7,
            R.drawable.beer_stout_button_0
        )
    }
}
