/*
 * Gives non-Koin code a FirebaseCrashlytics instance injected lazily from Koin.
 */
package app.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CrashlyticsKoinComponent : KoinComponent {
    val crashlytics: FirebaseCrashlytics by inject()
}
