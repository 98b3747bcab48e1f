/*
 * Creates a PreferenceStore from the Android context registered with Koin.
 */
package app.di2

import app.converters.PreferenceStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

val preferencesFactory: Definition<PreferenceStore> = { params -> PreferenceStore(androidContext()) }
