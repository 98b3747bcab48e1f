package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

class WhiteWineGlass : Glass() {
    override val backgroundRes = CategoryPriorities.wineWhiteBackground
    override val emptyRes = GlassIds.wineWhiteEmpty
    override val labelRes = CategoryPriorities.wineWhiteLabel
    override val colorRes = ThemeIds.wineWhiteColor
    override fun getFrameCount(): Int =
        frameResIds.size
    override val drinkType = DrinkType.WineWhite

    /**
     * Button ids number 7 and fill ids 6, so size by the returned array, not by frameCount.
     */
    override protected fun getFrameIds(isButtonRes: Boolean) =
        if (isButtonRes) buttonResIds else fillResIds

    override fun getIconRes(isButtonRes: Boolean) = if (isButtonRes) GlassIds.wineWhiteButton0 else GlassIds.wineWhiteFill0
    override fun getFallbackIconRes(isButtonRes: Boolean) = if (isButtonRes) GlassIds.wineWhiteButton6 else GlassIds.wineWhiteFallback
    /**
     * frameIndex must be in 0 until frameCount; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int) = frameResIds[frameIndex]

    companion object {
        private val fillResIds = intArrayOf(
            GlassIds.wineWhiteFill0,
            GlassIds.wineWhiteFill1,
            GlassIds.wineWhiteFill2,
            GlassIds.wineWhiteFill3,
            GlassIds.wineWhiteFill4,
            GlassIds.wineWhiteFill5
        )

        private val buttonResIds = intArrayOf(
            GlassIds.wineWhiteButton0,
            GlassIds.wineWhiteButton1,
            GlassIds.wineWhiteButton2,
            GlassIds.wineWhiteButton3,
            GlassIds.wineWhiteButton4,
            GlassIds.wineWhiteButton5,
            GlassIds.wineWhiteButton6
        )

        /**
         * Frames run from the last button image, through five frame images, to the first button
         * image, so frameCount is 7 and the sequence ends on the button set's first image.
         */
        private val frameResIds = intArrayOf(
            GlassIds.wineWhiteButton6,
            GlassIds.wineWhiteFrame1,
            GlassIds.wineWhiteFrame2,
            GlassIds.wineWhiteFrame3,
            GlassIds.wineWhiteFrame4,
            GlassIds.wineWhiteFrame5,
            GlassIds.wineWhiteButton0
        )
    }
}
