package se.pelnoto.beer.common.button.glasses

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.R
import se.pelnoto.beer.common.button.glasses.Glass.DrinkType

@RunWith(RobolectricTestRunner::class)
class GlassTest {

    @Test
    fun serverConstantPicksTheGlass() {
        val glass = Glass.fromType(DrinkType.lookup(13))
        assertTrue(glass is WhiteWineGlass)
        assertEquals(DrinkType.WineWhite, glass.drinkType)
        // An unknown constant is None, drawn as a beer glass; no type at all is a beer glass too.
        assertEquals(DrinkType.None, DrinkType.lookup(99))
        assertTrue(Glass.fromType(DrinkType.lookup(99)) is BeerGlass)
        assertEquals(DrinkType.Beer, Glass.fromType(null).drinkType)
    }

    @Test
    fun frameFollowsElapsedDrinkingTime() {
        val glass = Glass.fromType(DrinkType.WineWhite)
        val now = DateTime.now()
        // Halfway through: the middle of the 7 button frames.
        assertEquals(R.drawable.wine_white_button_3, glass.pickFrameId(now.minusHours(1), now.plusHours(1), true))
        // Just started: the first of the 6 glass frames.
        assertEquals(R.drawable.wine_white_fill_0, glass.pickFrameId(now, now.plusHours(2), false))
        // Ended or never started: the fallback icon.
        assertEquals(R.drawable.wine_white_fallback, glass.pickFrameId(now.minusHours(2), now.minusHours(1), false))
        assertEquals(R.drawable.wine_white_button_6, glass.pickFrameId(null, null, true))
    }
}
