/*
 * Formats Joda DateTime values into display labels: month names, today, yesterday or weekday dates
 * with optional time, short times, and elapsed-time strings. The functions that use a Joda
 * formatter print through formatWithFormatter in the device default zone. If that fails,
 * formatWithFormatter falls back to a locale time format and then to toString, reporting each
 * failure to Crashlytics. The relative and elapsed labels are measured against DateTime.now() at
 * call time.
 */
package app.util

import android.content.Context
import app.analytics.log
import java.text.DateFormat
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Minutes
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder
import se.pelnoto.beer.R

private fun formatWithFormatter(dateTime: DateTime, formatter: DateTimeFormatter): String {
    // Lazy, so the Koin lookup happens only when an exception has to be reported.
    val crashlytics by lazy { CrashlyticsKoinComponent().crashlytics }
    // Falls back to DateFormat and finally to toString() when the Joda formatter fails.

    val formatted = runCatching {
        formatter.withZone(DateTimeZone.getDefault()).print(dateTime)
    }.apply {
        exceptionOrNull()?.let {
            crashlytics.log(5, "BeerTime", "Error creating label from: $dateTime, try DateFormat instead")
            crashlytics.recordException(it)
        }
    }.getOrNull()

    // This fallback prints only the time of day in the locale's default style, so any date parts
    // of the label are dropped.
    return formatted ?: runCatching {
        DateFormat.getTimeInstance().format(dateTime.toDate())
    }.apply {
        exceptionOrNull()?.let {
            crashlytics.log(5, "BeerTime", "Error creating label with DateFormat from $dateTime, fall back to toString")
            crashlytics.recordException(it)
        }
    }.getOrElse { dateTime.toString() }
}

private fun formatWeekdayDate(
    dateTime: DateTime,
    withinThisYear: Boolean,
    includeTime: Boolean,
): String {
    val dtf = DateTimeFormatterBuilder()
        .appendDayOfWeekText()
        .appendLiteral(' ')
        .appendDayOfMonth(1)
        .appendLiteral(' ')
        .appendMonthOfYearShortText().apply {
            // The four-digit year is added only for dates before this year's first of January; the
            // time is added as two-digit hour and minute.
            if (!withinThisYear) {
                appendLiteral(' ')
                    .appendYear(4, 4)
            }
            if (includeTime) {
                appendLiteral(' ')
                    .appendHourOfDay(2)
                    .appendLiteral(':')
                    .appendMinuteOfHour(2)
            }
        }.toFormatter()

    return formatWithFormatter(dateTime, dtf)
}

fun DateTime.formatMonth(): String {
    val withinThisYear =
        isAfter(DateTime.now().withTimeAtStartOfDay().withDayOfYear(1))

    val dtf = DateTimeFormatterBuilder()
        .appendMonthOfYearText().apply {
            if (!withinThisYear) {
                appendLiteral(' ').appendYear(4, 4)
            }
        }.toFormatter()

    return formatWithFormatter(this, dtf)
}

fun DateTime.formatRelativeDay(context: Context, includeTime: Boolean): String {
    val today = DateTime.now().withTimeAtStartOfDay()
    val yesterday = DateTime.now().minusDays(1).withTimeAtStartOfDay()
    val startOfYear = today.withDayOfYear(1)
    // isAfter is strict: an instant exactly at midnight today falls to the yesterday branch, and
    // one at midnight yesterday gets the weekday format. Future instants count as today. When
    // includeTime is false, the string resource gets an empty argument.
    return when {
        isAfter(today) ->
            context.getString(R.string.today, if (includeTime) formatShortTime() else "")
        isAfter(yesterday) ->
            context.getString(R.string.yesterday, if (includeTime) formatShortTime() else "")
        else -> formatWeekdayDate(this, isAfter(startOfYear), includeTime)
    }
}

fun DateTime.formatShortTime(): String {
    return formatWithFormatter(this, DateTimeFormat.shortTime())
}

fun DateTime.formatElapsed(context: Context): String {
    val now = DateTime.now()
    val period = Period(this, now)
    val elapsedMinutes = Minutes.minutesBetween(this, now)
    return when {
        // Counts whole minutes. Under 2 gives the now string, future instants included; for
        // example, 95 minutes gives hours 1 and minutes 35 from the period.
        elapsedMinutes.isLessThan(Minutes.TWO) ->
            context.getString(R.string.ios_map_time_now)
        elapsedMinutes.isGreaterThan(Minutes.minutes(60)) ->
            context.getString(R.string.map_time_h_m, period.hours, period.minutes)
        else -> context.getString(R.string.map_time_m, period.minutes)
    }
}
