/*
 * Supplies the kolsch glass's resources to Glass: label strings, beer colour and the frame arrays
 * for the drinking display, the button and the animation.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class KolschGlass : Glass() {
    /**
     * Nine FRAME_ICONS give an animation of about 3.6 s at 400 ms per frame.
     */
    override fun getFrameCount(): Int = FRAME_ICONS.size
    override val emptyRes: Int = R.drawable.kolsch_empty
    override val colorRes: Int = R.color.theme_beer
    override val drinkType: DrinkType = DrinkType.BeerKolsch

    override val labelRes: Int
        get() = R.string.generic_kolsch

    override val isDrinkingLabelRes: Int
        get() = R.string.trans_kolsch

    override fun getFrameIds(isButton: Boolean): IntArray =
        if (isButton) BUTTON_FRAMES else FRAMES

    override fun getFrameId(frameIndex: Int): Int {
        return FRAME_ICONS[frameIndex]
    }

    /**
     * The button fallback is the last BUTTON_FRAMES entry. The plain fallback, button_kolsch, is
     * in none of these arrays.
     */
    override fun getFallbackIconRes(isButton: Boolean): Int {
        if (isButton) {
            return R.drawable.kolsch_05_100
        }
        return R.drawable.button_kolsch
    }

    override fun getIconRes(isButton: Boolean): Int {
        return if (isButton) R.drawable.kolsch_05_0 else R.drawable.kolsch_00_0
    }

    companion object {
        /**
         * There are six plain frames against seven button frames, so toIndex maps the same moment
         * onto arrays of different sizes.
         */
        private val FRAMES = intArrayOf(
            R.drawable.kolsch_00_0,
            R.drawable.kolsch_00_10,
            R.drawable.kolsch_00_20,
            R.drawable.kolsch_00_40,
            R.drawable.kolsch_00_50,
            R.drawable.kolsch_00_70,
        )

        private val BUTTON_FRAMES = intArrayOf(
            R.drawable.kolsch_05_0,
            R.drawable.kolsch_05_10,
            R.drawable.kolsch_05_20,
            R.drawable.kolsch_05_40,
            R.drawable.kolsch_05_50,
            R.drawable.kolsch_05_70,
            R.drawable.kolsch_05_100,
        )

        /**
         * The animation runs from the button fallback kolsch_05_100 to the button icon
         * kolsch_05_0, matching getFallbackIconRes(true) and getIconRes(true).
         */
        private val FRAME_ICONS = intArrayOf(
            R.drawable.kolsch_05_100,
            R.drawable.kolsch_06_0,
            R.drawable.kolsch_06_10,
            R.drawable.kolsch_06_20,
            R.drawable.kolsch_06_30,
            R.drawable.kolsch_06_40,
            R.drawable.kolsch_06_50,
            R.drawable.kolsch_06_70,
            R.drawable.kolsch_05_0
        )
    }
}
