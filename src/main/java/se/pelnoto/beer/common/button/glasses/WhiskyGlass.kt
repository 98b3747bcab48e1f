/*
 * Supplies whisky resources to the Glass base class: label strings, an empty-glass drawable, the
 * spirit color, its DrinkType and three drawable lists held once in the companion object.
 * getFrameIds picks six idle or seven button drawables by its flag. getFrameCount and getFrameId
 * read only the seven-entry frameIds.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class WhiskyGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.whisky_idle_1,
            R.drawable.whisky_idle_2,
            R.drawable.whisky_idle_3,
            R.drawable.whisky_idle_4,
            R.drawable.whisky_idle_5,
            R.drawable.whisky_idle_6
        )

        /**
         * whisky_button_7, the last entry, is also the button fallback and the first entry of
         * frameIds.
         */
        private val buttonIds = intArrayOf(
            R.drawable.whisky_button_1,
            R.drawable.whisky_button_2,
            R.drawable.whisky_button_3,
            R.drawable.whisky_button_4,
            R.drawable.whisky_button_5,
            R.drawable.whisky_button_6,
            R.drawable.whisky_button_7
        )

        /**
         * Seven entries, from the button fallback through five frame drawables to whisky_button_1,
         * the button icon from getIconRes.
         */
        private val frameIds = intArrayOf(
            R.drawable.whisky_button_7,
            R.drawable.whisky_frame_1,
            R.drawable.whisky_frame_2,
            R.drawable.whisky_frame_3,
            R.drawable.whisky_frame_4,
            R.drawable.whisky_frame_5,
            R.drawable.whisky_button_1
        )
    }

    override val labelRes: Int
        get() = R.string.whisky_label
    override val isDrinkingLabelRes: Int
        get() = R.string.whisky_background
    override val emptyRes: Int
        get() = R.drawable.whisky_empty
    /**
     * Shares this color with RumGlass.
     */
    override val colorRes: Int
        get() = R.color.theme_spirit
    override val drinkType: DrinkType
        get() = DrinkType.Whisky

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.whisky_button_1
        else -> R.drawable.whisky_idle_1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.whisky_button_7
        else -> R.drawable.whisky_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Accepts 0..6; other indexes throw ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
