/*
 * Round-trip checks for the storage converters: lists stored as URL-encoded, comma-joined text,
 * DateTime stored as epoch millis with zero read back as no time, and prefs strings mapped to
 * language and unit options with fallbacks.
 */
package app.converters

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConvertersTest {
    @Test
    fun urlListCodecKeepsCommasInsideEntries() {
        val answers = listOf("Yes, now", "No", "50% maybe")
        val stored = UrlListCodec.encodeList(answers)
        // Each entry is form-encoded before joining, so its comma becomes %2C and its spaces
        // become +, leaving bare commas only as separators.
        assertEquals("Yes%2C+now,No,50%25+maybe", stored)
        assertEquals(answers, UrlListCodec.decodeList(stored))
        assertNull(UrlListCodec.decodeList(null))
        // An empty string decodes to one empty entry, not to an empty list.
        assertEquals(listOf(""), UrlListCodec.decodeList(""))
    }

    @Test
    fun dateTimeConverterTreatsZeroAsNoTime() {
        val time = DateTime(1_700_000_000_000L)
        assertEquals(time.millis, DateTimeConverter.fromMillis(DateTimeConverter.toMillis(time))!!.millis)
        assertNull(DateTimeConverter.fromMillis(0L))
        assertNull(DateTimeConverter.toMillis(null))
    }

    @Test
    fun prefsValuesFallBackToTheDefaultOption() {
        assertEquals("gsw", LanguageOption.fromPrefsValue("4").locale?.language)
        // An unknown prefs value such as "9" falls back to OFF, and a null unit value falls back
        // to METRIC.
        assertEquals(LanguageOption.OFF, LanguageOption.fromPrefsValue("9"))
        assertEquals(UnitSystem.IMPERIAL_US, UnitSystem.fromPrefsValue("1"))
        assertEquals(UnitSystem.METRIC, UnitSystem.fromPrefsValue(null))
    }
}
