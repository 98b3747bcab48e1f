/*
 * Reads each user field from SharedPreferences under fixed keys, falling back to a default when a
 * key is missing, and stores the location as one colon-joined string. The public load functions
 * only forward to private parse functions. UserStore combines their results into a User and writes
 * the plain keys itself. findDrinkType turns the stored integer back into a Glass.DrinkType.
 */
package app.user

import android.content.SharedPreferences
import android.location.Location
import app.converters.DateTimeConverter
import app.converters.Logger
import org.joda.time.DateTime
import se.pelnoto.beer.common.button.glasses.Glass

internal const val PREF_ME_ID = "me_id"
internal const val PREF_EMAIL = "email"
internal const val PREF_NAME = "name"
internal const val PREF_USER_USERNAME = "user_username"
internal const val PREF_DRINK = "drink"
internal const val PREF_CUSTOM_DRINK = "custom_drink"
internal const val PREF_USER_TRACK_HISTORY = "user_track_history"
internal const val PREF_NAME_SET = "name_set"
internal const val PREF_JWT_TOKEN = "jwt_token"
internal const val PREF_SESSION_ID = "session_id"
internal const val PREF_PUSH_ID = "push_id"
internal const val PREF_USER_DRINK_START = "user_drink_start"
internal const val PREF_USER_DRINK_END = "user_drink_end"

/**
 * Returns -1 when no id has been stored.
 */
private fun parseUserId(prefs: SharedPreferences): Int = prefs.getInt(PREF_ME_ID, -1)
private fun parseEmail(prefs: SharedPreferences): String? = prefs.getString(PREF_EMAIL, null)
private fun parseName(prefs: SharedPreferences): String? = prefs.getString(PREF_NAME, null)
private fun parseUsername(prefs: SharedPreferences): String? = prefs.getString(PREF_USER_USERNAME, null)
/**
 * Returns an empty string both when the key is missing and when the stored value is null, so the
 * result is never null.
 */
private fun parseCustomDrink(prefs: SharedPreferences): String = prefs.getString(PREF_CUSTOM_DRINK, "") ?: ""
/**
 * A missing key passes 0 millis to DateTimeConverter.fromMillis, and whatever that returns becomes
 * the drink end.
 */
private fun parseDrinkEnd(prefs: SharedPreferences): DateTime? = DateTimeConverter.fromMillis(prefs.getLong(PREF_USER_DRINK_END, 0))
private fun parseDrinkStart(prefs: SharedPreferences): DateTime? = DateTimeConverter.fromMillis(prefs.getLong(PREF_USER_DRINK_START, 0))
/**
 * Returns the raw server constant, or 0 when missing; callers pass it through findDrinkType.
 */
private fun parseDrinkType(prefs: SharedPreferences): Int = prefs.getInt(PREF_DRINK, 0)
private fun parseTrackHistory(prefs: SharedPreferences): Boolean = prefs.getBoolean(PREF_USER_TRACK_HISTORY, false)
private fun parseNameSet(prefs: SharedPreferences): Boolean = prefs.getBoolean(PREF_NAME_SET, false)
private fun parseJwtToken(prefs: SharedPreferences): String? = prefs.getString(PREF_JWT_TOKEN, null)
private fun parseSessionId(prefs: SharedPreferences): String? = prefs.getString(PREF_SESSION_ID, null)

private fun parsePushId(prefs: SharedPreferences): String? = prefs.getString(PREF_PUSH_ID, null)

fun loadUserId(prefs: SharedPreferences): Int = parseUserId(prefs)
fun loadEmail(prefs: SharedPreferences): String? = parseEmail(prefs)
fun loadName(prefs: SharedPreferences): String? = parseName(prefs)
fun loadUsername(prefs: SharedPreferences) = parseUsername(prefs)
fun loadCustomDrink(prefs: SharedPreferences) = parseCustomDrink(prefs)
fun loadDrinkEnd(prefs: SharedPreferences) = parseDrinkEnd(prefs)
fun loadDrinkStart(prefs: SharedPreferences) = parseDrinkStart(prefs)
fun loadDrinkType(prefs: SharedPreferences) = parseDrinkType(prefs)
fun loadTrackHistory(prefs: SharedPreferences) = parseTrackHistory(prefs)
fun loadNameSet(prefs: SharedPreferences) = parseNameSet(prefs)
fun loadJwtToken(prefs: SharedPreferences): String? = parseJwtToken(prefs)
fun loadSessionId(prefs: SharedPreferences): String? = parseSessionId(prefs)
fun loadPushId(prefs: SharedPreferences): String? = parsePushId(prefs)

/**
 * Returns the first enum value whose serverConstant equals drinkValue; a value no entry carries
 * gives defaultValue, which is None unless the caller passes another.
 */
fun findDrinkType(drinkValue: Int, defaultValue: Glass.DrinkType = Glass.DrinkType.None): Glass.DrinkType {
    val type = Glass.DrinkType.values().find { it.serverConstant == drinkValue }
    return type ?: defaultValue
}

private const val LOCATION_KEY = "key_user_current_location"

// stored as "longitude:latitude:accuracy:time"
private fun storeLocation(prefs: SharedPreferences, value: Location?) {
    // A null location gives a null string, and putString with null removes the key from
    // SharedPreferences.
    val locationString = value?.let {
        "${it.longitude}:${it.latitude}:${it.accuracy}:${it.time}"
    }
    // apply updates the in-memory preferences at once and writes to disk in the background.
    prefs.edit().putString(LOCATION_KEY, locationString).apply()
}

private fun parseLocation(prefs: SharedPreferences): Location? {
    val value = prefs.getString(LOCATION_KEY, null)
    value?.let {
        try {
            // Parts beyond the fourth are ignored. Fewer than four parts, or a part that is not a
            // number, throws; the catch below logs it and the function returns null.
            val items = it.split(":")
            items?.let {
                val location = Location("prefs")
                // For example, "18.06:59.33:12.5:5000" gives longitude 18.06, latitude 59.33,
                // accuracy 12.5 and time 5000.
                location.longitude = items[0].toDouble()
                location.latitude = items[1].toDouble()
                location.accuracy = items[2].toFloat()
                location.time = items[3].toLong()
                return location
            }
        } catch (e: Exception) {
            // A corrupt stored value is only logged, and the function falls through to return
            // null.
            Logger.logError(prefs, "Failed to parse stored location $e")
        }
    }
    return null
}

/**
 * These public wrappers expose the private location codec to UserStore.
 */
fun loadLocation(prefs: SharedPreferences): Location? = parseLocation(prefs)
fun saveLocation(prefs: SharedPreferences, location: Location?) = storeLocation(prefs, location)
