/*
 * Gives the Glass base class the spritzer's resources: label strings, an empty-glass drawable, the
 * wine color, its DrinkType and three drawable lists held once in the companion object.
 * getFrameIds returns six idle or seven button drawables by its flag. getFrameCount and getFrameId
 * read the ten-entry frameIds instead.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class SpritzerGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.spritzer_idle_1,
            R.drawable.spritzer_idle_2,
            R.drawable.spritzer_idle_3,
            R.drawable.spritzer_idle_4,
            R.drawable.spritzer_idle_5,
            R.drawable.spritzer_idle_6
        )

        /**
         * spritzer_button_7, the last entry, is reused as the button fallback and as the first
         * entry of frameIds.
         */
        private val buttonIds = intArrayOf(
            R.drawable.spritzer_button_1,
            R.drawable.spritzer_button_2,
            R.drawable.spritzer_button_3,
            R.drawable.spritzer_button_4,
            R.drawable.spritzer_button_5,
            R.drawable.spritzer_button_6,
            R.drawable.spritzer_button_7
        )

        /**
         * Ten entries: the button fallback, eight frame drawables, then spritzer_button_1, the
         * button icon from getIconRes.
         */
        private val frameIds = intArrayOf(
            R.drawable.spritzer_button_7,
            R.drawable.spritzer_frame_1,
            R.drawable.spritzer_frame_2,
            R.drawable.spritzer_frame_3,
            R.drawable.spritzer_frame_4,
            R.drawable.spritzer_frame_5,
            R.drawable.spritzer_frame_6,
            R.drawable.spritzer_frame_7,
            R.drawable.spritzer_frame_8,
            R.drawable.spritzer_button_1
        )
    }

    override val labelRes: Int
        get() = R.string.spritzer_label
    override val isDrinkingLabelRes: Int
        get() = R.string.spritzer_background
    override val emptyRes: Int
        get() = R.drawable.spritzer_empty
    /**
     * Same color as the red and rosé wine glasses.
     */
    override val colorRes: Int
        get() = R.color.theme_wine
    override val drinkType: DrinkType
        get() = DrinkType.Spritzer

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.spritzer_button_1
        else -> R.drawable.spritzer_idle_1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.spritzer_button_7
        else -> R.drawable.spritzer_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Valid for 0..9; index 9 gives spritzer_button_1, and 10 throws.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
