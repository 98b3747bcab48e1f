/*
 * Converts Joda DateTime to epoch milliseconds and back; a stored 0 reads as null.
 */
package app.converters

import org.joda.time.DateTime

object DateTimeConverter {
    @JvmStatic
    fun toMillis(date: DateTime?): Long? = date?.millis

    @JvmStatic
    fun fromMillis(value: Long?): DateTime? = if (value != null && value != 0L) {
        DateTime(value)
    } else {
        null
    }
}
