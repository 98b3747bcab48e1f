/*
 * Tells Retrofit how to turn DateTime parameters into URL strings and leaves every other type to
 * Retrofit's other converters.
 */
package app.network

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class DateTimeConverterFactory private constructor() : Converter.Factory() {

    // Writes DateTime request parameters as ISO-8601 in UTC
    private object DateTimeToStringConverter : Converter<DateTime, String> {
        override fun convert(dateTime: DateTime): String {
            return ISODateTimeFormat.dateTime().print(dateTime.withZone(DateTimeZone.UTC))
        }
    }

    override fun stringConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, String>? {
        // The identity check matches DateTime itself only; returning null lets Retrofit try the
        // next factory or fall back to its default conversion.
        return if (type === DateTime::class.java) DateTimeToStringConverter else null
    }

    companion object  {
        fun create(): DateTimeConverterFactory {
            return DateTimeConverterFactory()
        }
    }
}
