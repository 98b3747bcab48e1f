/*
 * Supplies the Glass base class with shot resources: labels, an empty-glass drawable, a color, its
 * DrinkType and three drawable lists held in the companion object. getFrameIds gives the six idle
 * or seven button drawables by its flag. The seven-entry frameIds list, separate from those, feeds
 * getFrameCount and getFrameId.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class ShotGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.shot_idle_1,
            R.drawable.shot_idle_2,
            R.drawable.shot_idle_3,
            R.drawable.shot_idle_4,
            R.drawable.shot_idle_5,
            R.drawable.shot_idle_6
        )

        /**
         * Its last entry, shot_button_7, is also the button fallback icon and the first entry of
         * frameIds.
         */
        private val buttonIds = intArrayOf(
            R.drawable.shot_button_1,
            R.drawable.shot_button_2,
            R.drawable.shot_button_3,
            R.drawable.shot_button_4,
            R.drawable.shot_button_5,
            R.drawable.shot_button_6,
            R.drawable.shot_button_7
        )

        /**
         * Seven entries, from the button fallback through five frame drawables to shot_button_1,
         * the button icon from getIconRes.
         */
        private val frameIds = intArrayOf(
            R.drawable.shot_button_7,
            R.drawable.shot_frame_1,
            R.drawable.shot_frame_2,
            R.drawable.shot_frame_3,
            R.drawable.shot_frame_4,
            R.drawable.shot_frame_5,
            R.drawable.shot_button_1
        )
    }

    override val labelRes: Int
        get() = R.string.shot_label
    override val isDrinkingLabelRes: Int
        get() = R.string.shot_background

    override val emptyRes: Int
        get() = R.drawable.shot_empty
    override val colorRes: Int
        get() = R.color.theme_shot
    override val drinkType: DrinkType
        get() = DrinkType.Shot

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.shot_button_1
        else -> R.drawable.shot_idle_1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.shot_button_7
        else -> R.drawable.shot_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Accepts 0..6 only; any other index throws ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
