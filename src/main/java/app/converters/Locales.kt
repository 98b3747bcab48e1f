package app.converters

import java.util.Locale

// Locales that have no predefined constant in Locale.
private val SPANISH_LOCALE = Locale("es")
/**
 * "gsw" is the ISO 639 code for Swiss German.
 */
private val SWISS_GERMAN_LOCALE = Locale("gsw")

/**
 * Each read returns the same shared instance.
 */
val spanishLocale: Locale get() = SPANISH_LOCALE
val swissGermanLocale: Locale get() = SWISS_GERMAN_LOCALE
