/*
 * Wraps the fused location provider so that a high-accuracy request is first checked against the
 * device location settings, and updates are requested only after that check. Updates arrive on the
 * main looper and go to a single listener. start stores the listener, replays any cached fix and
 * runs the settings check, while stop clears the listener and removes the callback. A failed check
 * is branched by status code: the listener is asked to resolve it or gets an error, or updates are
 * requested anyway. Crash reporting and preferences are fetched lazily from Koin.
 */
package app.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.util.Log
import app.analytics.CrashlyticsLogger
import app.analytics.LocationCallback2
import app.analytics.ResolvableLocation
import app.converters.Logger
import app.converters.PreferenceStore
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import com.google.firebase.crashlytics.FirebaseCrashlytics
import coroutines.await
import org.koin.mp.KoinPlatformTools
import se.pelnoto.beer.R
import app.di3.KoinHolder

class LocationTracker(application: Context) : LocationProvider, KoinHolder {

    private val appContext = application

    // Dependencies are resolved lazily from the root scope of the DI container
    private val crashlyticsLazy = lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().get<FirebaseCrashlytics>(FirebaseCrashlytics::class, null, null)
    }
    private val preferencesLazy = lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().get<PreferenceStore>(PreferenceStore::class, null, null)
    }

    /**
     * Each access reads the lazy value, so the Koin lookup happens on first use, which is usually
     * a failure path that logs.
     */
    private val crashlyticsLogger: FirebaseCrashlytics
        get() = crashlyticsLazy.value

    private val preferences: PreferenceStore
        get() = preferencesLazy.value

    /**
     * These three initializers run in order, and the settings request reads locationRequest, so it
     * must stay below it. The one callback instance is registered and later removed, so rebuilding
     * it between start and stop would leave the old one registered.
     */
    private var locationRequest = buildLocationRequest()
    private var locationCallback = buildLocationCallback()
    private var settingsRequest = buildSettingsRequest(locationRequest)

    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(application)
    private val settingsClient = LocationServices.getSettingsClient(application)

    /**
     * Kept across stop so that a later start can replay it at once.
     */
    private var lastLocation: Location? = null
    private var listener: LocationCallback2? = null

    private fun buildLocationRequest(): LocationRequest {
        // High accuracy with a 3_000 ms interval, so a fix roughly every three seconds.
        return LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 3_000L).build()
    }

    private fun buildLocationCallback(): LocationCallback {
        return object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // The result's lastLocation can be null; such results are dropped without updating
                // the cache.
                val location = locationResult.lastLocation

                if (location != null) {
                    // The cache is updated even when no listener is set, for example a result
                    // arriving just after stop cleared the listener.
                    lastLocation = location
                    listener?.onLocationChanged(location)
                }
            }
        }
    }

    private fun buildSettingsRequest(locationRequest: LocationRequest): LocationSettingsRequest {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        return builder.build()
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {

        // Success means the current settings can satisfy locationRequest. Only then are updates
        // requested; a failed request is recorded but not reported to the listener.
        settingsClient.checkLocationSettings(settingsRequest)
            .addOnSuccessListener { response ->
                fusedLocationClient
                    .requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
                    .addOnFailureListener { e ->
                        crashlyticsLogger.recordException(e)
                    }
            }
            .addOnFailureListener { exception ->
                when ((exception as ApiException).statusCode) {
                    // The settings cannot be fixed through a dialog, so this is reported to the
                    // listener as an error and no updates are requested.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {

                        Logger.logMessage(this, "SETTINGS_CHANGE_UNAVAILABLE")

                        val message =
                            "${CommonStatusCodes.getStatusCodeString(exception.statusCode)}, ${exception.message}"
                        CrashlyticsLogger.logError(
                            crashlyticsLogger,
                            message,
                            RuntimeException(exception)
                        )
                        listener?.onError(message)
                    }
                    CommonStatusCodes.RESOLUTION_REQUIRED -> {

                        CrashlyticsLogger.log(
                            crashlyticsLogger,
                            Log.WARN,
                            TAG,
                            "RESOLUTION_REQUIRED"
                        )

                        // Once the stored preference says the user refused, they are not prompted
                        // again. Updates are requested anyway, and the listener hears of it only
                        // if that request fails.
                        if (preferences.hasRefusedLocationSettings()) {
                            CrashlyticsLogger.log(
                                crashlyticsLogger,
                                Log.WARN,
                                TAG,
                                "hasUserRefusedSystemLocationSettings, trying to get location anyway"
                            )
                            fusedLocationClient.requestLocationUpdates(
                                locationRequest,
                                locationCallback,
                                Looper.getMainLooper()
                            ).addOnSuccessListener {
                                CrashlyticsLogger.log(
                                    crashlyticsLogger,
                                    Log.WARN,
                                    TAG,
                                    "Getting locations even though RESOLUTION_REQUIRED"
                                )
                            }.addOnFailureListener { locationUpdateException ->
                                CrashlyticsLogger.log(
                                    crashlyticsLogger,
                                    Log.WARN,
                                    TAG,
                                    "requestLocationUpdates failed ${locationUpdateException.message}"
                                )
                                listener?.onError(
                                    appContext.getString(R.string.location_failed_to_get_location_when_refused_resolution)
                                )
                            }
                        } else {

                            CrashlyticsLogger.log(
                                crashlyticsLogger,
                                Log.WARN,
                                TAG,
                                "Asking user to fix location settings"
                            )

                            // Wrapped so the listener can show the system dialog from its own
                            // Activity. The outcome comes back to that Activity with the given
                            // requestCode, and its Intent can be passed to extractMessage.
                            val resolution = exception as ResolvableApiException
                            listener?.onResolutionRequired(object : ResolvableLocation {
                                override fun getResolutionMessage(): String {
                                    // A null exception message becomes an empty string.
                                    return exception.message ?: ""
                                }

                                override fun startResolution(activity: Activity, requestCode: Int) {
                                    resolution.startResolutionForResult(activity, requestCode)
                                }
                            })
                        }
                    }
                    // Logged at error level but handled like success: updates are requested
                    // directly, and a failure there is only logged, not sent to the listener.
                    CommonStatusCodes.DEVELOPER_ERROR -> {
                        CrashlyticsLogger.log(
                            crashlyticsLogger,
                            Log.ERROR,
                            TAG,
                            "DEVELOPER_ERROR"
                        )

                        fusedLocationClient.requestLocationUpdates(
                            locationRequest,
                            locationCallback,
                            Looper.getMainLooper()
                        )
                            .addOnSuccessListener { Logger.logMessage(this, "Successfully started listening for location") }
                            .addOnFailureListener { e ->
                                CrashlyticsLogger.logError(
                                    crashlyticsLogger,
                                    "Failed started listening for location",
                                    RuntimeException(e)
                                )
                            }
                    }
                    else -> {
                        // Built as "status name, exception message", for example "NETWORK_ERROR,
                        // 7: ..." for a network failure, and the same text goes to the crash log,
                        // the local log and the listener.
                        val message =
                            "${CommonStatusCodes.getStatusCodeString(exception.statusCode)}, ${exception.message}"
                        CrashlyticsLogger.logError(
                            crashlyticsLogger,
                            message,
                            RuntimeException(exception)
                        )
                        Logger.logMessage(this, message)
                        listener?.onError(message)
                    }
                }
            }
    }

    override fun start(context: Context?, listener: LocationCallback2) {
        // With a null context, nothing happens: the listener is not stored and no updates start.
        // The context is otherwise unused.
        if (context == null) return

        this.listener = listener
        // A local copy is needed because the mutable property cannot be smart-cast to non-null.
        val lastLocation = lastLocation
        if (lastLocation != null) {
            // The cached fix is delivered before the settings check, so a caller that restarts
            // gets a position at once.
            listener?.onLocationChanged(lastLocation)
        }
        // Each start runs a new settings check and a new request with the same callback instance.
        startLocationUpdates()
    }

    override fun stop() {
        // Clearing the listener first means settings results or location fixes that arrive after
        // stop reach nobody. The cached location is kept.
        listener = null
        stopLocationUpdates()
    }

    private fun stopLocationUpdates() {
        // Removal matches on the callback instance built at construction.
        fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener {

        }
    }

    /**
     * Reads the LocationSettingsStates carried by the resolution result Intent and turns them into
     * four "present/usable" lines, such as "isGpsPresent: true, isUsable: false". A null Intent,
     * or one without states, gives an empty string and nothing is logged.
     */
    override fun extractMessage(data: Intent?): String {
        val sb = StringBuilder("")
        val result = data?.let { LocationSettingsStates.fromIntent(it) }
        if (result != null) {
            // Log the states of the location
            sb.append(
                "isBlePresent: " + result.isBlePresent
                        + ", isUsable: " + result.isBleUsable
            )
            sb.append('\n')
            sb.append(
                "isGpsPresent: " + result.isGpsPresent
                        + ", isUsable: " + result.isGpsUsable
            )
            sb.append('\n')
            sb.append(
                "isLocationPresent: " + result.isLocationPresent
                        + ", isUsable: " + result.isLocationUsable
            )
            sb.append('\n')
            sb.append(
                "isNetworkLocationPresent: " + result.isNetworkLocationPresent
                        + ", isUsable: " + result.isNetworkLocationUsable
            )
            sb.append('\n')
            Logger.logMessage(this, sb.toString())
        }

        return sb.toString()
    }

    @SuppressLint("MissingPermission")
    override suspend fun getLastKnownLocation(): Location? {
        // Suspends until the provider task completes. The result is the provider's own cached fix,
        // or null when it has none, and it neither reads nor updates this class's lastLocation.
        return fusedLocationClient.lastLocation.await()
    }

    companion object {
        private const val TAG = "LocationManager"
    }
}
