package se.pelnoto.beer.common.button.glasses

import app.analytics.CategoryPriorities
import app.analytics.GlassIds
import app.analytics.ThemeIds

/**
 * Cocktail glass. All three of its lists hold 7 entries.
 */
class CocktailGlass : Glass() {
    override val labelRes: Int get() {
        return CategoryPriorities.cocktailLabel
    }

    /**
     * Hands out the shared companion arrays unchanged.
     */
    override fun getFrameIds(isButtonRes: Boolean): IntArray {
        return if (isButtonRes) buttonFrameIds else defaultFrameIds
    }

    override val backgroundRes: Int get() {
        return CategoryPriorities.cocktailBackground
    }

    /**
     * Valid indices are 0..6. Others throw ArrayIndexOutOfBoundsException.
     */
    override fun getFrameId(frameIndex: Int): Int {
        return frameIds[frameIndex]
    }

    override val emptyRes: Int get() {
        return GlassIds.cocktailEmpty
    }

    override fun getIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.cocktailButton0 else GlassIds.cocktailDefault0
    }

    /**
     * 7, the same count as either getFrameIds list here.
     */
    override fun getFrameCount(): Int {
        return frameIds.size
    }

    override val colorRes: Int get() {
        return ThemeIds.cocktailColor
    }

    /**
     * Both fallbacks are the last frame of their list. There is no separate cocktail fallback id.
     */
    override fun getFallbackIconRes(isButtonRes: Boolean): Int {
        return if (isButtonRes) GlassIds.cocktailButton6 else GlassIds.cocktailDefault6
    }

    override val drinkType: DrinkType get() {
        return DrinkType.Cocktail
    }

    companion object {
        private val defaultFrameIds = intArrayOf(
            GlassIds.cocktailDefault0,
            GlassIds.cocktailDefault1,
            GlassIds.cocktailDefault2,
            GlassIds.cocktailDefault3,
            GlassIds.cocktailDefault4,
            GlassIds.cocktailDefault5,
            GlassIds.cocktailDefault6
        )
        private val buttonFrameIds = intArrayOf(
            GlassIds.cocktailButton0,
            GlassIds.cocktailButton1,
            GlassIds.cocktailButton2,
            GlassIds.cocktailButton3,
            GlassIds.cocktailButton4,
            GlassIds.cocktailButton5,
            GlassIds.cocktailButton6
        )
        /**
         * Button6 first and Button0 last, with Frame1..Frame5 between.
         */
        private val frameIds = intArrayOf(
            GlassIds.cocktailButton6,
            GlassIds.cocktailFrame1,
            GlassIds.cocktailFrame2,
            GlassIds.cocktailFrame3,
            GlassIds.cocktailFrame4,
            GlassIds.cocktailFrame5,
            GlassIds.cocktailButton0
        )
    }
}
