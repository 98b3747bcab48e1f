/*
 * Keeps the current User in a MutableStateFlow seeded from SharedPreferences at construction, so a
 * value is always present. Each setter copies the current value with a few fields changed and
 * hands it to saveUser. saveUser writes every field back to preferences and then publishes the new
 * value to the flow. reset wipes all preferences and rebuilds the user from the defaults. Setters
 * read userState.value and then write it back, with no locking between the read and the write.
 */
package app.user

import android.content.SharedPreferences
import android.location.Location
import app.converters.DateTimeConverter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.MutableStateFlow
import org.joda.time.DateTime
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.dto.LoginRspDto
import se.pelnoto.beer.common.dto.UserDto
import se.pelnoto.beer.common.dto.UserSettingsDto

// Prefs Mapping
// me_id -> id
// email
// name
// user_username -> username
// drink -> serverConstant
// custom_drink -> customDrink
// user_track_history -> trackHistory
// name_set -> nameSet
// jwt_token -> jwtToken
// session_id -> sessionId
// push_id -> pushId
// user_drink_start -> drinkTimeStart
// user_drink_end -> drinkTimeEnd
// key_user_current_location -> location

// always exposes a User
class UserStore(
    private val prefs: SharedPreferences,
    private val firebaseCrashlytics: FirebaseCrashlytics,
) {
    /**
     * Built once at construction from stored preferences, so collectors receive a User right away.
     */
    private val userState: MutableStateFlow<User> = run {
        val user = readUserFromPrefs()
        MutableStateFlow(user)
    }

    private fun readUserFromPrefs(): User {
        val userId = loadUserId(prefs)
        val email = loadEmail(prefs)
        val name = loadName(prefs)
        val userName = loadUsername(prefs)
        val drinkTimeStart = loadDrinkStart(prefs)
        val drinkTimeEnd = loadDrinkEnd(prefs)
        // The stored integer, which is 0 when absent, becomes an enum; an unmatched value maps to
        // None.
        val lastDrinkType = findDrinkType(loadDrinkType(prefs))
        val customDrink = loadCustomDrink(prefs)
        val trackHistory = loadTrackHistory(prefs)
        val nameSet = loadNameSet(prefs)
        val jwtToken = loadJwtToken(prefs)
        val sessionId = loadSessionId(prefs)
        val pushId = loadPushId(prefs)
        val location = loadLocation(prefs)

        return User(
            userId,
            email,
            name,
            userName,
            drinkTimeStart,
            drinkTimeEnd,
            lastDrinkType,
            customDrink,
            trackHistory,
            nameSet,
            jwtToken,
            sessionId,
            pushId,
            location,
        )
    }

    private fun saveUser(user: User) {
        // An equal data-class value skips both the write and the flow update.
        if (user == userState.value) return

        // All plain fields go through one editor and are applied together at the end.
        prefs.edit().apply {
            putInt(PREF_ME_ID, user.id)
            putString(PREF_EMAIL, user.email)
            putString(PREF_NAME, user.name)
            putString(PREF_USER_USERNAME, user.username)
            putInt(PREF_DRINK, user.lastGlassType.serverConstant)
            putString(PREF_CUSTOM_DRINK, user.customDrink)
            putBoolean(PREF_USER_TRACK_HISTORY, user.trackHistory)
            putBoolean(PREF_NAME_SET, user.nameSet)
            putString(PREF_JWT_TOKEN, user.jwtToken)
            putString(PREF_SESSION_ID, user.sessionId)
            putString(PREF_PUSH_ID, user.pushId)

            // A null drink time removes the stored one, so a cleared session stays cleared
            val drinkTimeStart = DateTimeConverter.toMillis(user.drinkTimeStart)
            drinkTimeStart?.let { putLong(PREF_USER_DRINK_START, it) } ?: remove(PREF_USER_DRINK_START)

            val drinkTimeEnd = DateTimeConverter.toMillis(user.drinkTimeEnd)
            drinkTimeEnd?.let { putLong(PREF_USER_DRINK_END, it) } ?: remove(PREF_USER_DRINK_END)

            // A non-null start equal to the end is reported to Crashlytics but still saved.
            if (drinkTimeStart != null && drinkTimeStart == drinkTimeEnd) {
                firebaseCrashlytics.recordException(IllegalArgumentException("start and end drinking time was identical: $drinkTimeStart"))
            }

            // saveLocation opens and applies its own editor, so the location is written separately
            // from the fields in this block.
            saveLocation(prefs, user.location)
            apply()
        }
        // The flow changes only after the edits are applied, so any value seen in the flow is
        // already in the in-memory preferences.
        userState.value = user
    }

    /**
     * Clears only the token and session id, so hasJwtToken becomes false while id, name and drink
     * data remain.
     */
    fun logout() {
        saveUser(
            userState.value.copy(
                jwtToken = null,
                sessionId = null
            )
        )
    }

    /**
     * commit writes synchronously, so the re-read below sees an empty store and every field gets
     * its default, e.g. id -1 and location null. This path bypasses saveUser and its equality
     * check.
     */
    fun reset() {
        prefs.edit().apply {
            clear()
            commit()
        }
        userState.value = readUserFromPrefs()
    }

    /**
     * Returns the mutable flow itself; a value assigned to it directly is not written to
     * preferences.
     */
    fun getUserState(): MutableStateFlow<User> = userState

    fun setLocation(location: Location) {
        saveUser(
            userState.value.copy(
                location = location
            )
        )
    }

    /**
     * Takes the glass type and name from the Drink and forwards them with the given times.
     */
    fun setDrink(
        drink: Drink,
        drinkStartTime: DateTime?,
        drinkTimeEnd: DateTime?,
    ) = setDrinkSession(drink.glassType, drink.name, drinkStartTime, drinkTimeEnd)

    /**
     * Start and end are replaced together; a null for either removes its stored key in saveUser.
     */
    fun setDrinkSession(
        type: Glass.DrinkType,
        drinkName: String,
        drinkStartTime: DateTime?,
        drinkTimeEnd: DateTime?,
    ) {
        saveUser(
            userState.value.copy(
                drinkTimeStart = drinkStartTime,
                drinkTimeEnd = drinkTimeEnd,
                lastGlassType = type,
                customDrink = drinkName
            )
        )
    }

    fun setPushId(fcmMessagingToken: String) {
        saveUser(userState.value.copy(pushId = fcmMessagingToken))
    }

    /**
     * Takes only id, name, token and session id from the login response; email, username, drink
     * fields and location keep their current values.
     */
    fun updateFromLogin(loginRspDto: LoginRspDto) {
        saveUser(
            userState.value.copy(
                id = loginRspDto.id,
                name = loginRspDto.name,
                jwtToken = loginRspDto.token,
                sessionId = loginRspDto.sessionId
            )
        )
    }

    /**
     * Overwrites the profile, drink and push fields with the server copy and keeps the token,
     * session id, trackHistory, nameSet and location. A null customDrink is stored as an empty
     * string.
     */
    fun updateFromUser(userDto: UserDto) {
        saveUser(
            userState.value.copy(
                id = userDto.id,
                email = userDto.email,
                name = userDto.name,
                username = userDto.username,
                drinkTimeStart = userDto.startTime,
                drinkTimeEnd = userDto.endTime,
                lastGlassType = Glass.DrinkType.lookup(userDto.lastGlassType),
                customDrink = userDto.customDrink ?: "",
                pushId = userDto.pushId
            )
        )
    }

    /**
     * A null history leaves the user unchanged; otherwise any value above zero turns tracking on,
     * e.g. 1 gives true and 0 gives false.
     */
    fun updateHistorySetting(userSettingsDto: UserSettingsDto) {
        userSettingsDto.history?.let {
            saveUser(
                userState.value.copy(trackHistory = it.toInt() > 0)
            )
        }
    }

    /**
     * Also sets nameSet to true; updateFromLogin and updateFromUser never change this flag.
     */
    fun setName(name: String) {
        saveUser(
            userState.value.copy(name = name, nameSet = true)
        )
    }

    /**
     * A null username is allowed, and saveUser then removes its key through putString with null.
     */
    fun setUsername(username: String?) {
        saveUser(
            userState.value.copy(username = username)
        )
    }
}
