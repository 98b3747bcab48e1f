package app.converters

import java.util.Locale

/**
 * Localizations we support.
 */
enum class LanguageOption(val locale: Locale?) {
    /**
     * OFF has no locale, so locale can be null.
     */
    OFF(null),
    ENGLISH(Locale.ENGLISH),
    GERMAN(Locale.GERMAN),
    ITALIAN(Locale.ITALIAN),
    SWISS_GERMAN(swissGermanLocale),
    SPANISH(spanishLocale);

    /**
     * The locale the app is put in for this option; OFF gives null (the system's locale stays).
     */
    fun toLocale(): Locale? = locale

    companion object {
        fun fromPrefsValue(prefsValue: String?): LanguageOption {
            // Null or unknown values fall back to OFF, the same as "0".
            return when (prefsValue) {
                "0" -> OFF
                "1" -> ENGLISH
                "2" -> GERMAN
                "3" -> ITALIAN
                "4" -> SWISS_GERMAN
                "5" -> SPANISH
                else -> OFF
            }
        }
    }
}
