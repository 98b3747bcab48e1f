/*
 * Supplies weinschorle resources to the Glass base class: labels, an empty-glass drawable, the
 * wine color, its DrinkType and three drawable lists kept in the companion object. getFrameIds
 * chooses six idle or seven button drawables by its flag. frameIds, the longest list of these
 * glasses at twelve entries, is what getFrameCount sizes and getFrameId indexes.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class WeinschorleGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.weinschorle_idle_1,
            R.drawable.weinschorle_idle_2,
            R.drawable.weinschorle_idle_3,
            R.drawable.weinschorle_idle_4,
            R.drawable.weinschorle_idle_5,
            R.drawable.weinschorle_idle_6
        )

        /**
         * Its last entry, weinschorle_button_7, serves as the button fallback and opens frameIds.
         */
        private val buttonIds = intArrayOf(
            R.drawable.weinschorle_button_1,
            R.drawable.weinschorle_button_2,
            R.drawable.weinschorle_button_3,
            R.drawable.weinschorle_button_4,
            R.drawable.weinschorle_button_5,
            R.drawable.weinschorle_button_6,
            R.drawable.weinschorle_button_7
        )

        /**
         * Twelve entries: the button fallback, ten frame drawables, then weinschorle_button_1, the
         * button icon returned by getIconRes.
         */
        private val frameIds = intArrayOf(
            R.drawable.weinschorle_button_7,
            R.drawable.weinschorle_frame_1,
            R.drawable.weinschorle_frame_2,
            R.drawable.weinschorle_frame_3,
            R.drawable.weinschorle_frame_4,
            R.drawable.weinschorle_frame_5,
            R.drawable.weinschorle_frame_6,
            R.drawable.weinschorle_frame_7,
            R.drawable.weinschorle_frame_8,
            R.drawable.weinschorle_frame_9,
            R.drawable.weinschorle_frame_10,
            R.drawable.weinschorle_button_1
        )
    }

    override val labelRes: Int
        get() = R.string.weinschorle_label
    override val isDrinkingLabelRes: Int
        get() = R.string.weinschorle_background
    override val emptyRes: Int
        get() = R.drawable.weinschorle_empty
    override val colorRes: Int
        get() = R.color.theme_wine
    override val drinkType: DrinkType
        get() = DrinkType.Weinschorle

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.weinschorle_button_1
        else -> R.drawable.weinschorle_idle_1
    }

    /**
     * For idle use the fallback is a separate drawable that is in none of the three lists.
     */
    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.weinschorle_button_7
        else -> R.drawable.weinschorle_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Valid for 0..11; index 11 yields weinschorle_button_1, and 12 or a negative index throws.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
