/*
 * Supplies the string, color and drawable resource ids that a Glass needs for the Cocktail drink
 * type. The companion arrays are shared by every instance, and default, button and frameIds each
 * hold 7 entries. getFrameIds chooses between the default and button arrays. getFrameId and
 * getFrameCount read frameIds, which runs from the button fallback drawable to the button icon.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class CocktailGlass : Glass() {
    override val labelRes: Int get() {
        return R.string.cocktail_label
    }

    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        // The result is the shared companion array, so writing into it changes the frames of every
        // CocktailGlass.
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val isDrinkingLabelRes: Int get() {
        return R.string.cocktail_background
    }

    override fun getFrameId(frameIndex: Int): Int {
        // Valid indexes are 0 to 6. Index 0 is cocktail_button_6 and index 6 is cocktail_button_0.
        // Other indexes throw ArrayIndexOutOfBoundsException.
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return R.drawable.cocktail_empty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.cocktail_button_0 else R.drawable.cocktail_default_0
    }

    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return R.color.theme_cocktail
    }

    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        // Both fallbacks are the last entry of their mode's array: button_6 in buttonFrameIds and
        // default_6 in defaultFrameIds.
        return if (isButtonRes) R.drawable.cocktail_button_6 else R.drawable.cocktail_default_6
    }

    override val drinkType: DrinkType get() {
        return DrinkType.Cocktail
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            R.drawable.cocktail_default_0,
            R.drawable.cocktail_default_1,
            R.drawable.cocktail_default_2,
            R.drawable.cocktail_default_3,
            R.drawable.cocktail_default_4,
            R.drawable.cocktail_default_5,
            R.drawable.cocktail_default_6
        )
        private val buttonFrameIds = intArrayOf(
            R.drawable.cocktail_button_0,
            R.drawable.cocktail_button_1,
            R.drawable.cocktail_button_2,
            R.drawable.cocktail_button_3,
            R.drawable.cocktail_button_4,
            R.drawable.cocktail_button_5,
            R.drawable.cocktail_button_6
        )
        private val frameIds = intArrayOf(
            R.drawable.cocktail_button_6,
            R.drawable.cocktail_frame_1,
            R.drawable.cocktail_frame_2,
            R.drawable.cocktail_frame_3,
            R.drawable.cocktail_frame_4,
            R.drawable.cocktail_frame_5,
            R.drawable.cocktail_button_0
        )
    }
}
