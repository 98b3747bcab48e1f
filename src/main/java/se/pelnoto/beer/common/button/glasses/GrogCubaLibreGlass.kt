/*
 * Supplies the string, color and drawable resource ids that a Glass needs for the GrogCubaLibre
 * drink type. Its companion arrays, shared by every instance, hold 7 default frames, 8 button
 * frames and an 11-entry frameIds sequence. frameIds is longer than either mode array and uses its
 * own frame_1 to frame_9 drawables. getFrameIds chooses a mode array. getFrameId and getFrameCount
 * read frameIds only.
 */
package se.pelnoto.beer.common.button.glasses

import se.pelnoto.beer.R

class GrogCubaLibreGlass : Glass() {
    override val labelRes: Int get() {
        return R.string.grog_cuba_libre_label
    }

    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        // Returns the companion array itself, so a caller writing into it changes the frames for
        // all instances.
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val isDrinkingLabelRes: Int get() {
        return R.string.grog_cuba_libre_background
    }

    override fun getFrameId(frameIndex: Int): Int {
        // Valid indexes are 0 to 10. Index 0 is grog_cuba_libre_button_7 and index 10 is
        // grog_cuba_libre_button_0. Other indexes throw ArrayIndexOutOfBoundsException.
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return R.drawable.grog_cuba_libre_empty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.grog_cuba_libre_button_0 else R.drawable.grog_cuba_libre_default_0
    }

    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return R.color.theme_grog_cuba_libre
    }

    /**
     * The button fallback is Button7, the last button frame, which sits at
     * frameIds[0].
     */
    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) R.drawable.grog_cuba_libre_button_7 else R.drawable.grog_cuba_libre_fallback
    }

    override val drinkType: DrinkType get() {
        return DrinkType.GrogCubaLibre
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            R.drawable.grog_cuba_libre_default_0,
            R.drawable.grog_cuba_libre_default_1,
            R.drawable.grog_cuba_libre_default_2,
            R.drawable.grog_cuba_libre_default_3,
            R.drawable.grog_cuba_libre_default_4,
            R.drawable.grog_cuba_libre_default_5,
            R.drawable.grog_cuba_libre_default_6
        )
        private val buttonFrameIds = intArrayOf(
            R.drawable.grog_cuba_libre_button_0,
            R.drawable.grog_cuba_libre_button_1,
            R.drawable.grog_cuba_libre_button_2,
            R.drawable.grog_cuba_libre_button_3,
            R.drawable.grog_cuba_libre_button_4,
            R.drawable.grog_cuba_libre_button_5,
            R.drawable.grog_cuba_libre_button_6,
            R.drawable.grog_cuba_libre_button_7
        )
        /**
         * Contains 11 entries, so getFrameCount returns 11 while button mode has 8 frames and
         * default mode has 7.
         */
        private val frameIds = intArrayOf(
            R.drawable.grog_cuba_libre_button_7,
            R.drawable.grog_cuba_libre_frame_1,
            R.drawable.grog_cuba_libre_frame_2,
            R.drawable.grog_cuba_libre_frame_3,
            R.drawable.grog_cuba_libre_frame_4,
            R.drawable.grog_cuba_libre_frame_5,
            R.drawable.grog_cuba_libre_frame_6,
            R.drawable.grog_cuba_libre_frame_7,
            R.drawable.grog_cuba_libre_frame_8,
            R.drawable.grog_cuba_libre_frame_9,
            R.drawable.grog_cuba_libre_button_0
        )
    }
}
