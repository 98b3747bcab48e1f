/*
 * Supplies the beer glass's resources to Glass: label strings, theme colour and three frame
 * sequences. Glass uses them to draw a filling beer over time and to animate the button.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class BeerGlass : Glass() {
    /**
     * The frame count follows FRAME_ICONS, so animateFrames shows its 7 icons for 400 ms each,
     * about 2.8 s in total.
     */
    override fun getFrameCount(): Int = FRAME_ICONS.size
    override val emptyRes: Int = R.drawable.beer_empty
    override val colorRes: Int = R.color.theme_beer
    override val drinkType: DrinkType = DrinkType.Beer

    override val labelRes: Int
        get() = R.string.generic_beer

    override val isDrinkingLabelRes: Int
        get() = R.string.trans_beer_1_0

    override fun getFrameIds(isButton: Boolean): IntArray =
        if (isButton) BUTTON_FRAMES else FRAMES

    override fun getFrameId(frameIndex: Int): Int {
        return FRAME_ICONS[frameIndex]
    }

    /**
     * The button fallback is the last BUTTON_FRAMES entry. The plain fallback, beer_full, is in
     * none of the arrays.
     */
    override fun getFallbackIconRes(isButton: Boolean): Int {
        if (isButton) {
            return R.drawable.beer_03_100
        }
        return R.drawable.beer_full
    }

    override fun getIconRes(isButton: Boolean): Int {
        return if (isButton) R.drawable.beer_01_0 else R.drawable.beer_00_0
    }

    companion object {
        private val FRAMES = intArrayOf(
            R.drawable.beer_00_0,
            R.drawable.beer_00_25,
            R.drawable.beer_00_50,
            R.drawable.beer_00_75,
            R.drawable.beer_00_90,
            R.drawable.beer_00_100,
        )

        private val BUTTON_FRAMES = intArrayOf(
            R.drawable.beer_01_0,
            R.drawable.beer_01_50,
            R.drawable.beer_01_90,
            R.drawable.beer_01_100,
            R.drawable.beer_03_50,
            R.drawable.beer_03_90,
            R.drawable.beer_03_100,
        )

        /**
         * The animation starts on the full button fallback and ends on the empty button icon that
         * getIconRes(true) returns.
         */
        private val FRAME_ICONS = intArrayOf(
            R.drawable.beer_03_100,
            R.drawable.beer_04_0,
            R.drawable.beer_04_25,
            R.drawable.beer_04_50,
            R.drawable.beer_04_75,
            R.drawable.beer_04_90,
            R.drawable.beer_01_0
        )
    }
}
