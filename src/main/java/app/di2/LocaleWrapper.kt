/*
 * Applies the saved language, or the system's primary locale when none is saved, to contexts and
 * configurations. wrapContext also sets the JVM default locale; ensureLocale changes only
 * configurations that have no locales.
 */
package app.di2

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import app.converters.PreferenceStore
import java.util.Locale

class LocaleWrapper(context: Context) {
	
	private val store = PreferenceStore(context)
	
	private fun getSystemLocale(): Locale {
		val config = Resources.getSystem().configuration
		// The non-null assertion throws if the system locale list is empty.
		return ConfigurationCompat.getLocales(config).get(0)!!
	}
	
	// Falls back to the system locale when no language has been saved
	private fun getSavedLocale(): Locale = store.language.toLocale() ?: getSystemLocale()
	
	fun wrapContext(context: Context): Context {
		Locale.setDefault(getSavedLocale())
		val config = context.resources.configuration
		// Edits the configuration object in place before the new context is derived from it.
		config.setLocale(getSavedLocale())
		
		return context.createConfigurationContext(config)
	}
	
	fun ensureLocale(config: Configuration): Configuration {
		if (config.locales.isEmpty) {
			config.setLocale(getSavedLocale())
		}
		return config
	}
}
