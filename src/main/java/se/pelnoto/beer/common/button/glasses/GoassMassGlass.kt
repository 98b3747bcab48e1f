/*
 * Supplies the goass mass glass's resources to Glass: label strings, beer colour and frame arrays
 * for the drinking display, the button and the animation.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class GoassMassGlass : Glass() {
    /**
     * FRAME_ICONS has 10 entries, so animateFrames runs for about 4 s at 400 ms per frame.
     */
    override fun getFrameCount() = FRAME_ICONS.size
    override val emptyRes = R.drawable.goassmass_empty
    override val colorRes = R.color.theme_beer
    override val drinkType = DrinkType.BeerGoassMass

    override val labelRes: Int
        get() = R.string.generic_goass

    override val isDrinkingLabelRes: Int
        get() = R.string.trans_beer_2_0

    override fun getFrameIds(isButton: Boolean): IntArray =
        if (isButton) BUTTON_FRAMES else FRAMES

    override fun getFrameId(frameIndex: Int): Int {
        return FRAME_ICONS[frameIndex]
    }

    /**
     * Both fallbacks equal the last frame of their array: goassmass_06_75 ends BUTTON_FRAMES and
     * goassmass_01_70 ends FRAMES. A finished drink therefore keeps its final frame.
     */
    override fun getFallbackIconRes(isButton: Boolean): Int {
        if (isButton) {
            return R.drawable.goassmass_06_75
        }
        return R.drawable.goassmass_01_70
    }

    /**
     * The icons match the first entries of BUTTON_FRAMES and FRAMES.
     */
    override fun getIconRes(isButton: Boolean): Int {
        return if (isButton) R.drawable.goassmass_03_0 else R.drawable.goassmass_01_0
    }

    companion object {
        private val FRAMES = intArrayOf(
            R.drawable.goassmass_01_0,
            R.drawable.goassmass_01_10,
            R.drawable.goassmass_01_20,
            R.drawable.goassmass_01_30,
            R.drawable.goassmass_01_40,
            R.drawable.goassmass_01_50,
            R.drawable.goassmass_01_60,
            R.drawable.goassmass_01_70
        )

        /**
         * Both arrays hold 8 frames here, so toIndex maps a given moment onto arrays of equal size
         * for button and plain views.
         */
        private val BUTTON_FRAMES = intArrayOf(
            R.drawable.goassmass_03_0,
            R.drawable.goassmass_03_25,
            R.drawable.goassmass_03_50,
            R.drawable.goassmass_03_75,
            R.drawable.goassmass_03_90,
            R.drawable.goassmass_03_100,
            R.drawable.goassmass_06_50,
            R.drawable.goassmass_06_75
        )

        /**
         * The animation goes from the button fallback to the button icon, as it does for the beer
         * and kolsch glasses.
         */
        private val FRAME_ICONS = intArrayOf(
            R.drawable.goassmass_06_75,
            R.drawable.goassmass_04_0,
            R.drawable.goassmass_04_10,
            R.drawable.goassmass_04_20,
            R.drawable.goassmass_04_30,
            R.drawable.goassmass_04_40,
            R.drawable.goassmass_04_50,
            R.drawable.goassmass_04_60,
            R.drawable.goassmass_04_70,
            R.drawable.goassmass_03_0
        )
    }
}
