/*
 * Exposes the shared FirebaseCrashlytics instance for injection.
 */
package app.di2

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.core.definition.Definition

val crashlyticsFactory: Definition<FirebaseCrashlytics> = { params -> FirebaseCrashlytics.getInstance() }
