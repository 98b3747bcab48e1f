/*
 * Converts Joda DateTime to and from ISO-8601 strings with milliseconds and offset in JSON, and
 * maps JSON null to null.
 */
package app.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

class DateTimeAdapter : JsonAdapter<DateTime>() {
  companion object {
    private val formatter: DateTimeFormatter = ISODateTimeFormat.dateTime()
  }

  override fun fromJson(reader: JsonReader): DateTime? {
    return if (reader.peek() == JsonReader.Token.STRING) {
      formatter.parseDateTime(reader.nextString())
    } else {
      // Any token other than a string or null makes nextNull throw, so a malformed field fails the
      // whole parse.
      reader.nextNull<Unit>()
      null
    }
  }

  override fun toJson(writer: JsonWriter, value: DateTime?) {
    if (value == null) {
      writer.nullValue()
    } else {
      writer.value(formatter.print(value))
    }
  }
}
