/*
 * Describes red wine to the Glass base class through resource ids: labels, an empty-glass
 * drawable, a color, its DrinkType and three drawable lists kept once in the companion object.
 * getFrameIds chooses between six idle and seven button drawables by its flag. getFrameCount and
 * getFrameId both read frameIds, not the list getFrameIds returns.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class RedWineGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.red_wine_idle_1,
            R.drawable.red_wine_idle_2,
            R.drawable.red_wine_idle_3,
            R.drawable.red_wine_idle_4,
            R.drawable.red_wine_idle_5,
            R.drawable.red_wine_idle_6
        )

        /**
         * red_wine_button_7, the final entry, is also the button fallback icon and the start of
         * frameIds.
         */
        private val buttonIds = intArrayOf(
            R.drawable.red_wine_button_1,
            R.drawable.red_wine_button_2,
            R.drawable.red_wine_button_3,
            R.drawable.red_wine_button_4,
            R.drawable.red_wine_button_5,
            R.drawable.red_wine_button_6,
            R.drawable.red_wine_button_7
        )

        /**
         * Seven entries: the button fallback, five frame drawables, then red_wine_button_1, the
         * button icon returned by getIconRes.
         */
        private val frameIds = intArrayOf(
            R.drawable.red_wine_button_7,
            R.drawable.red_wine_frame_1,
            R.drawable.red_wine_frame_2,
            R.drawable.red_wine_frame_3,
            R.drawable.red_wine_frame_4,
            R.drawable.red_wine_frame_5,
            R.drawable.red_wine_button_1
        )
    }

    override val labelRes: Int
        get() = R.string.red_wine_label
    override val isDrinkingLabelRes: Int
        get() = R.string.red_wine_background
    override val emptyRes: Int
        get() = R.drawable.red_wine_empty
    /**
     * Same color as RoseWineGlass, SpritzerGlass and WeinschorleGlass.
     */
    override val colorRes: Int
        get() = R.color.theme_wine
    override val drinkType: DrinkType
        get() = DrinkType.WineRed

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.red_wine_button_1
        else -> R.drawable.red_wine_idle_1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.red_wine_button_7
        else -> R.drawable.red_wine_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Valid for 0..6; for example index 6 yields red_wine_button_1, and index 7 throws.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
