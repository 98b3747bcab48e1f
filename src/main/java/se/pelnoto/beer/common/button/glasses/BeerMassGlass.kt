/*
 * Supplies the string, color and drawable resource ids that a Glass needs for the BeerMass drink
 * type. Three companion arrays back the frame lookups, and every instance shares them. The
 * isButtonRes flag picks buttonFrameIds or defaultFrameIds. frameIds is a separate sequence that
 * getFrameId reads by index and getFrameCount measures. Its first entry equals the button fallback
 * icon and its last entry equals the button icon.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class BeerMassGlass : Glass() {
    override val labelRes: Int get() {
        return R.string.beer_mass_label
    }

    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        // Returns the companion array itself, not a copy, so a caller that writes into it changes
        // the frames for every BeerMassGlass. Button mode has 9 entries and default mode has 8.
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val isDrinkingLabelRes: Int get() {
        return R.string.beer_mass_background
    }

    override fun getFrameId(frameIndex: Int): Int {
        // Valid indexes run from 0 until getFrameCount(), here 0 to 8. Index 0 gives
        // beer_mass_button_8 and index 8 gives beer_mass_button_0. Any other index throws
        // ArrayIndexOutOfBoundsException.
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return R.drawable.beer_mass_empty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.beer_mass_button_0 else R.drawable.beer_mass_default_0
    }

    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return R.color.theme_beer
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        // The button fallback is beer_mass_button_8, the last of the 9 button frames. Default mode
        // instead uses a separate fallback drawable that does not appear in defaultFrameIds.
        return if (isButtonRes) R.drawable.beer_mass_button_8 else R.drawable.beer_mass_fallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.BeerMass
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            R.drawable.beer_mass_default_0,
            R.drawable.beer_mass_default_1,
            R.drawable.beer_mass_default_2,
            R.drawable.beer_mass_default_3,
            R.drawable.beer_mass_default_4,
            R.drawable.beer_mass_default_5,
            R.drawable.beer_mass_default_6,
            R.drawable.beer_mass_default_7
        )
        private val buttonFrameIds = intArrayOf(
            R.drawable.beer_mass_button_0,
            R.drawable.beer_mass_button_1,
            R.drawable.beer_mass_button_2,
            R.drawable.beer_mass_button_3,
            R.drawable.beer_mass_button_4,
            R.drawable.beer_mass_button_5,
            R.drawable.beer_mass_button_6,
            R.drawable.beer_mass_button_7,
            R.drawable.beer_mass_button_8
        )
        private val frameIds = intArrayOf(
            R.drawable.beer_mass_button_8,
            R.drawable.beer_mass_frame_1,
            R.drawable.beer_mass_frame_2,
            R.drawable.beer_mass_frame_3,
            R.drawable.beer_mass_frame_4,
            R.drawable.beer_mass_frame_5,
            R.drawable.beer_mass_frame_6,
            R.drawable.beer_mass_frame_7,
            R.drawable.beer_mass_button_0
        )
    }
}
