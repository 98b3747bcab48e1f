/*
 * Supplies the string, color and drawable resource ids that a Glass needs for the BeerWheat drink
 * type, sharing R.color.theme_beer with the other beer glasses. Companion arrays, common to every
 * instance, hold 7 default frames, 8 button frames and an 8-entry frameIds sequence. getFrameId
 * and getFrameCount work only on frameIds. That sequence begins with the button fallback drawable
 * and ends with the button icon.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class BeerWheatGlass : Glass() {
    override val labelRes: Int get() {
        return R.string.beer_wheat_label
    }

    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val isDrinkingLabelRes: Int get() {
        return R.string.beer_wheat_background
    }

    override fun getFrameId(frameIndex: Int): Int {
        // Valid indexes are 0 to 7. Index 0 gives beer_wheat_button_7 and index 7 gives
        // beer_wheat_button_0. An index outside that range throws ArrayIndexOutOfBoundsException.
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return R.drawable.beer_wheat_empty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.beer_wheat_button_0 else R.drawable.beer_wheat_default_0
    }

    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return R.color.theme_beer
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        // This glass has one frame fewer than BeerMass and BeerStout, so its button fallback is
        // button_7 rather than button_8. It is still the last entry of buttonFrameIds and
        // frameIds[0].
        return if (isButtonRes) R.drawable.beer_wheat_button_7 else R.drawable.beer_wheat_fallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.BeerWheat
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            R.drawable.beer_wheat_default_0,
            R.drawable.beer_wheat_default_1,
            R.drawable.beer_wheat_default_2,
            R.drawable.beer_wheat_default_3,
            R.drawable.beer_wheat_default_4,
            R.drawable.beer_wheat_default_5,
            R.drawable.beer_wheat_default_6
        )
        private val buttonFrameIds = intArrayOf(
            R.drawable.beer_wheat_button_0,
            R.drawable.beer_wheat_button_1,
            R.drawable.beer_wheat_button_2,
            R.drawable.beer_wheat_button_3,
            R.drawable.beer_wheat_button_4,
            R.drawable.beer_wheat_button_5,
            R.drawable.beer_wheat_button_6,
            R.drawable.beer_wheat_button_7
        )
        private val frameIds = intArrayOf(
            R.drawable.beer_wheat_button_7,
            R.drawable.beer_wheat_frame_1,
            R.drawable.beer_wheat_frame_2,
            R.drawable.beer_wheat_frame_3,
            R.drawable.beer_wheat_frame_4,
            R.drawable.beer_wheat_frame_5,
            R.drawable.beer_wheat_frame_6,
            R.drawable.beer_wheat_button_0
        )
    }
}
