package app.analytics

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

fun FirebaseCrashlytics.log(
    level: Int,
    tag: String,
    message: String
) {
    // Only 5 and 6 get their own level; VERBOSE, INFO and others go out as debug.
    when (level) {
        // Log.WARN
        5 -> {
            Log.w(tag, message)
        }
        // Log.ERROR
        6 -> {
            Log.e(tag, message)
        }
        // Log.DEBUG et autre niveaux de log
        else -> {
            Log.d(tag, message)
        }
    }
    // On ajoute le message dans les log de report Crashlytics
    log(message)
}

fun FirebaseCrashlytics.logError(
    msg: String?,
    throwable: Throwable? = null
) {
    msg?.let { Log.e("BeerTime", it ) }
    throwable?.let {
        it.message?.let { msg -> Log.e("BeerTime", msg) }
        recordException(it)
    } ?: run {
        // Without a throwable, a RuntimeException carrying msg is still recorded, even when msg is
        // null.
        recordException(RuntimeException(msg))
    }
}

/**
 * The same two functions for callers that pass the Crashlytics instance as an argument.
 */
object CrashlyticsLogger {
    fun log(crashlytics: FirebaseCrashlytics, level: Int, tag: String, message: String) =
        crashlytics.log(level, tag, message)

    fun logError(crashlytics: FirebaseCrashlytics, msg: String?, throwable: Throwable? = null) =
        crashlytics.logError(msg, throwable)
}
