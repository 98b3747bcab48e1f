/*
 * Supplies seltzer resources to the Glass base class: label strings, an empty-glass drawable, a
 * color, its DrinkType and three drawable lists kept in the companion object and shared by all
 * instances. getFrameIds returns six idle or seven button drawables depending on its flag.
 * getFrameCount and getFrameId read frameIds, which has eleven entries.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class SeltzerGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.seltzer_idle_1,
            R.drawable.seltzer_idle_2,
            R.drawable.seltzer_idle_3,
            R.drawable.seltzer_idle_4,
            R.drawable.seltzer_idle_5,
            R.drawable.seltzer_idle_6
        )

        /**
         * seltzer_button_7, the last entry, doubles as the button fallback and as the first entry
         * of frameIds.
         */
        private val buttonIds = intArrayOf(
            R.drawable.seltzer_button_1,
            R.drawable.seltzer_button_2,
            R.drawable.seltzer_button_3,
            R.drawable.seltzer_button_4,
            R.drawable.seltzer_button_5,
            R.drawable.seltzer_button_6,
            R.drawable.seltzer_button_7
        )

        /**
         * Eleven entries: the button fallback, nine frame drawables, then seltzer_button_1, the
         * button icon from getIconRes.
         */
        private val frameIds = intArrayOf(
            R.drawable.seltzer_button_7,
            R.drawable.seltzer_frame_1,
            R.drawable.seltzer_frame_2,
            R.drawable.seltzer_frame_3,
            R.drawable.seltzer_frame_4,
            R.drawable.seltzer_frame_5,
            R.drawable.seltzer_frame_6,
            R.drawable.seltzer_frame_7,
            R.drawable.seltzer_frame_8,
            R.drawable.seltzer_frame_9,
            R.drawable.seltzer_button_1
        )
    }

    override val labelRes: Int
        get() = R.string.seltzer_label
    override val isDrinkingLabelRes: Int
        get() = R.string.seltzer_background
    override val emptyRes: Int
        get() = R.drawable.seltzer_empty
    override val colorRes: Int
        get() = R.color.theme_seltzer
    override val drinkType: DrinkType
        get() = DrinkType.Seltzer

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.seltzer_button_1
        else -> R.drawable.seltzer_idle_1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.seltzer_button_7
        else -> R.drawable.seltzer_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Valid for 0..10; getFrameId(10) returns seltzer_button_1, and 11 throws.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
