package app.history

import java.io.File
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.history.History
import se.pelnoto.beer.common.button.glasses.Glass

@RunWith(RobolectricTestRunner::class)
class HistoryExporterTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun exportFileHoldsEachEventWithItsFields() {
        val time = DateTime(2024, 5, 17, 21, 30, DateTimeZone.UTC)
        val events = listOf(
            History(7, time, Glass.DrinkType.Cider, 18.06, 59.33, 5.0, "Main street"),
            History(8, time.plusHours(1), Glass.DrinkType.Beer)
        )
        val file = File(folder.root, "history_Last_day.json")

        file.outputStream().use { HistoryExporter.writeJson(events, it) }

        val json = JSONArray(file.readText())
        assertEquals(2, json.length())
        val first = json.getJSONObject(0)
        assertEquals(7, first.getInt("id"))
        assertEquals("2024-05-17T21:30:00.000Z", first.getString("timestamp"))
        // The drink type goes out under the JSON name glassType.
        assertEquals("Cider", first.getString("glassType"))
        assertEquals(59.33, first.getDouble("latitude"), 0.0)
        assertEquals("Main street", first.getString("address"))
        // An event without a position carries no coordinates.
        val second = json.getJSONObject(1)
        assertEquals("Beer", second.getString("glassType"))
        assertTrue(!second.has("latitude") && !second.has("address"))
    }
}
