/*
 * Reads and writes app settings in the default SharedPreferences, taking some keys from string
 * resources and others from private constants. Each getter supplies its own default when a key is
 * absent. Setters write through edit().apply(), which updates the in-memory values at once and
 * persists them asynchronously. Language and units are stored as strings and parsed into
 * LanguageOption and UnitSystem.
 */
package app.converters

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import se.pelnoto.beer.R

/**
 * Wraps [SharedPreferences] for convenient access.
 */
class PreferenceStore(context: Context) {
    /**
     * The platform returns one shared instance per preferences file, so every PreferenceStore sees
     * the same values.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Public, unlike the other keys; a change listener receives this same string when remoteToken
     * is written.
     */
    val remoteTokenKey: String = context.getString(R.string.remote_token)
    private val defaultRemoteToken = context.getString(R.string.default_remote_token)
    private val secondaryFlagKey = context.getString(R.string.secondary_flag)
    private val nameKey = context.getString(R.string.key_name)
    private val emailKey = context.getString(R.string.key_email)
    private val phoneKey = context.getString(R.string.key_phone)
    private val firstRunKey = context.getString(R.string.first_run)
    private val languageKey = context.getString(R.string.language)
    private val unitsKey = context.getString(R.string.key_units)

    var debugLastPush: String?
        get() = preferences.getString(KEY_DEBUG_LAST_PUSH, null)
        set(type) {
            preferences.edit().putString(KEY_DEBUG_LAST_PUSH, type).apply()
        }

    /**
     * A missing or null stored token reads as the resource default, so this getter never returns
     * null.
     */
    var remoteToken: String
        get() = preferences.getString(remoteTokenKey, null) ?: defaultRemoteToken
        set(token) {
            preferences.edit().putString(remoteTokenKey, token).apply()
        }

    var isVerificationEmailSent: Boolean
        get() = preferences.getBoolean(KEY_VERIFICATION_EMAIL_SENT, false)
        set(sent) {
            preferences.edit().putBoolean(KEY_VERIFICATION_EMAIL_SENT, sent).apply()
        }

    var firebaseUserJson: String?
        get() = preferences.getString(KEY_FIREBASE_REST_USER_JSON, null)
        set(json) {
            preferences.edit().putString(KEY_FIREBASE_REST_USER_JSON, json).apply()
        }

    fun hasRefusedLocationSettings(): Boolean = preferences.getBoolean(KEY_USER_REFUSED_LOCATION_SETTINGS, false)
    fun setRefusedLocationSettings(refused: Boolean) {
        preferences.edit().putBoolean(KEY_USER_REFUSED_LOCATION_SETTINGS, refused).apply()
    }

    /**
     * Stored as a string; an absent key reads as "0", and that value or any unknown one maps to
     * OFF.
     */
    val language: LanguageOption
        get() = LanguageOption.fromPrefsValue(preferences.getString(languageKey, "0"))

    /**
     * An absent key reads as 1; other values are returned as stored.
     */
    var mapType: Int
        get() = preferences.getInt(KEY_MAP_TYPE, 1)
        set(type) {
            preferences.edit().putInt(KEY_MAP_TYPE, type).apply()
        }

    /**
     * Defaults to true while the key is absent.
     */
    fun isFirstRun(): Boolean = preferences.getBoolean(firstRunKey, true)

    fun showLocationRationale(): Boolean = preferences.getBoolean(KEY_SHOW_PERMISSION_RATIONALE, true)
    fun setShowLocationRationale(show: Boolean) {
        preferences.edit().putBoolean(KEY_SHOW_PERMISSION_RATIONALE, show).apply()
    }

    /**
     * An absent or unrecognized value falls back to METRIC; only "1" selects IMPERIAL_US.
     */
    val units: UnitSystem
        get() = UnitSystem.fromPrefsValue(preferences.getString(unitsKey, "0"))

    val isSecondaryFlagSet: Boolean
        get() = preferences.getBoolean(secondaryFlagKey, true)

    /**
     * SharedPreferences holds listeners weakly, so the caller must keep a strong reference or the
     * callbacks may stop.
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    private companion object {
        private const val KEY_DEBUG_LAST_PUSH = "debug_last_push"
        private const val KEY_VERIFICATION_EMAIL_SENT = "verification_email_sent"
        private const val KEY_FIREBASE_REST_USER_JSON = "firebase_rest_user_json"
        private const val KEY_USER_REFUSED_LOCATION_SETTINGS = "key_user_refused_location_settings"
        private const val KEY_MAP_TYPE = "map_type"
        private const val KEY_SHOW_PERMISSION_RATIONALE = "key_show_permission_rationale"
    }
}
