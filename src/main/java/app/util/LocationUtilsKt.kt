/*
 * Location helpers that decide whether a new fix should replace the last one, judge staleness on
 * the elapsed-realtime clock, and convert to LatLngWrapper.
 */
package app.util

import android.location.Location
import android.os.SystemClock
import app.converters.Logger
import app.map.LatLngWrapper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.joda.time.Duration

/**
 * Returns true if this location is better than [lastLocation].
 */
fun Location.isBetterLocation(lastLocation: Location?): Boolean {

    if (lastLocation == null) {
        Logger.log(null, "Known position was null returning true")
        return true
    }
    // An older fix is rejected before accuracy or distance is considered.
    if (time - lastLocation.time < 0)
        return false

    // Accuracy is a radius in meters, so a negative delta means a tighter fix. For example, 5 m
    // against 25 m gives -20 and returns true, as does any move over 30 m.
    val accuracyDelta = (accuracy - lastLocation.accuracy).toInt()
    val moreThan30 = distanceTo(lastLocation).toInt() > 30
    if (accuracyDelta < -15 || moreThan30)
        return true

    return false
}

// True when the location is missing or more than 10 minutes old.
fun Location?.isLocationStale(crashlytics: FirebaseCrashlytics): Boolean {
    val location = this
    location ?: return true
    val nanoAge = SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos
    // Age is truncated to whole minutes, so 10 min 59 s still counts as fresh.
    val age = Duration.millis(nanoAge / 1_000_000).toStandardMinutes()
    if (age.minutes > 10) {
        crashlytics.log("location timestamp was ${age.minutes} minutes old.")
    }
    return age.minutes > 10
}

fun Location.toLatLng() = LatLngWrapper(latitude, longitude)
