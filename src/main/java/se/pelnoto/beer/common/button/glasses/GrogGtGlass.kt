/*
 * Supplies the Glass base class with grog GT resources: labels, an empty-glass drawable, a theme
 * color, its DrinkType and three drawable lists held once in the companion object. getFrameIds
 * picks the seven-entry idle list or the eight-entry button list by its flag. getFrameCount and
 * getFrameId work only on frameIds, which is a separate list.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class GrogGtGlass : Glass() {

    companion object {
        private val idleIds = intArrayOf(
            R.drawable.grog_gt_idle_1,
            R.drawable.grog_gt_idle_2,
            R.drawable.grog_gt_idle_3,
            R.drawable.grog_gt_idle_4,
            R.drawable.grog_gt_idle_5,
            R.drawable.grog_gt_idle_6,
            R.drawable.grog_gt_idle_7,
        )

        /**
         * grog_gt_button_8, the last entry, doubles as the button fallback icon and as the first
         * entry of frameIds.
         */
        private val buttonIds = intArrayOf(
            R.drawable.grog_gt_button_1,
            R.drawable.grog_gt_button_2,
            R.drawable.grog_gt_button_3,
            R.drawable.grog_gt_button_4,
            R.drawable.grog_gt_button_5,
            R.drawable.grog_gt_button_6,
            R.drawable.grog_gt_button_7,
            R.drawable.grog_gt_button_8,
        )

        /**
         * Eight entries: the button fallback, six frame drawables, then grog_gt_button_1, which
         * getIconRes returns for buttons.
         */
        private val frameIds = intArrayOf(
            R.drawable.grog_gt_button_8,
            R.drawable.grog_gt_frame_1,
            R.drawable.grog_gt_frame_2,
            R.drawable.grog_gt_frame_3,
            R.drawable.grog_gt_frame_4,
            R.drawable.grog_gt_frame_5,
            R.drawable.grog_gt_frame_6,
            R.drawable.grog_gt_button_1,
        )
    }

    override val labelRes: Int
        get() = R.string.grog_gt_label
    override val isDrinkingLabelRes: Int
        get() = R.string.grog_gt_background
    override val emptyRes: Int
        get() = R.drawable.grog_gt_empty
    /**
     * Reuses the same color resource as GrogGlass.
     */
    override val colorRes: Int
        get() = R.color.theme_grog
    override val drinkType: DrinkType
        get() = DrinkType.GrogGT

    override fun getIconRes(isButtonRes: Boolean) = when (isButtonRes) {
        true -> R.drawable.grog_gt_button_1
        else -> R.drawable.grog_gt_idle_1
    }

    override fun getFallbackIconRes(isButtonRes: Boolean) = when(isButtonRes) {
        true -> R.drawable.grog_gt_button_8
        else -> R.drawable.grog_gt_fallback
    }

    override fun getFrameIds(isButtonRes: Boolean) = when (isButtonRes) {
        true -> buttonIds
        else -> idleIds
    }

    override fun getFrameCount() = frameIds.size

    /**
     * Index must lie in 0..7 for this list; outside that the array access throws.
     */
    override fun getFrameId(frameIndex: Int) = frameIds[frameIndex]
}
