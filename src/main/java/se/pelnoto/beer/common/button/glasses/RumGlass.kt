/*
 * Hands rum resources to the Glass base class: labels, an empty-glass drawable, the spirit color,
 * its DrinkType and three drawable lists held once in the companion object. getFrameIds chooses
 * the eight idle or nine button drawables by its flag. getFrameCount and getFrameId use frameIds,
 * which has seven entries and so differs in size from both lists returned by getFrameIds.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class RumGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.rum_idle_1,
            R.drawable.rum_idle_2,
            R.drawable.rum_idle_3,
            R.drawable.rum_idle_4,
            R.drawable.rum_idle_5,
            R.drawable.rum_idle_6,
            R.drawable.rum_idle_7,
            R.drawable.rum_idle_8
        )

        /**
         * rum_button_9, the last entry, is also the button fallback and the first frame of
         * frameIds.
         */
        private val buttonIds = intArrayOf(
            R.drawable.rum_button_1,
            R.drawable.rum_button_2,
            R.drawable.rum_button_3,
            R.drawable.rum_button_4,
            R.drawable.rum_button_5,
            R.drawable.rum_button_6,
            R.drawable.rum_button_7,
            R.drawable.rum_button_8,
            R.drawable.rum_button_9
        )

        /**
         * Runs from rumButton9, the fallback button icon, to rumButton1. That end is the icon
         * returned by getIconRes.
         */
        private val frameIds = intArrayOf(
            R.drawable.rum_button_9,
            R.drawable.rum_frame_1,
            R.drawable.rum_frame_2,
            R.drawable.rum_frame_3,
            R.drawable.rum_frame_4,
            R.drawable.rum_frame_5,
            R.drawable.rum_button_1
        )
    }

    override val labelRes: Int
        get() = R.string.rum_label
    override val isDrinkingLabelRes: Int
        get() = R.string.rum_background
    override val emptyRes: Int
        get() = R.drawable.rum_empty
    /**
     * Shares this color with WhiskyGlass.
     */
    override val colorRes: Int
        get() = R.color.theme_spirit
    override val drinkType: DrinkType
        get() = DrinkType.Rum

    /**
     * Uses the first entry of each list as the icon, like the other glasses.
     */
    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.rum_button_1
        else -> R.drawable.rum_idle_1
    }

    /**
     * The idle fallback is its own drawable and sits in none of the lists.
     */
    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.rum_button_9
        else -> R.drawable.rum_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Only indexes 0..6 are valid; index 6 gives rum_button_1, while 7 or above throws.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
