/*
 * Supplies device location through the HMS fused location client, reporting fixes and errors to
 * one LocationCallback2 listener. start stores the listener, replays the cached fix, then checks
 * location settings; on success, high-accuracy updates are requested and flow through
 * locationCallback to the listener and the cached location. A failed check asks the listener to
 * run a resolution, requests updates anyway if the user refused before, or reports an error. stop
 * clears the listener and removes updates. Crashlytics and the preference store are resolved
 * lazily through Koin.
 */
package app.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.huawei.hms.common.ApiException
import com.huawei.hms.common.ResolvableApiException
import com.huawei.hms.common.api.CommonStatusCodes
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices
import com.huawei.hms.location.LocationSettingsRequest
import com.huawei.hms.location.LocationSettingsResponse
import com.huawei.hms.location.SettingsClient
import app.converters.Logger
import app.converters.PreferenceStore
import app.di3.KoinHolder
import app.di3.ScopedKoinHolder
import app.analytics.LocationCallback2
import app.analytics.ResolvableLocation
import app.analytics.log
import app.analytics.logError
import org.koin.mp.KoinPlatformTools
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import se.pelnoto.beer.R

class HmsLocationManager(application: Context) :
    LocationProvider,
    KoinHolder {
  /**
   * Set by start and cleared by stop. Results arriving while it is null are dropped but still
   * update the cached location.
   */
  private var listener: LocationCallback2? = null
  /**
   * Latest fix from updates, replayed to a new listener in start; stop does not clear it.
   */
  private var location: Location? = null

  // Resolved lazily from the holder's own scope, or from the root scope otherwise
  private val crashlyticsLazy: Lazy<FirebaseCrashlytics> = lazy(KoinPlatformTools.defaultLazyMode()) {
    val holder: KoinHolder = this
    if (holder is ScopedKoinHolder) holder.getScope().get(FirebaseCrashlytics::class, null, null)
    else holder.getKoin().get(FirebaseCrashlytics::class, null, null)
  }
  private val crashlytics by crashlyticsLazy

  /**
   * Same scope-or-root lookup as crashlyticsLazy, for the store queried by
   * hasRefusedLocationSettings.
   */
  private val settingsLazy: Lazy<PreferenceStore> = lazy(KoinPlatformTools.defaultLazyMode()) {
    val holder: KoinHolder = this
    if (holder is ScopedKoinHolder) holder.getScope().get(PreferenceStore::class, null, null)
    else holder.getKoin().get(PreferenceStore::class, null, null)
  }
  private val settings by settingsLazy


  private val applicationContext = application
  private val fusedLocationClient: FusedLocationProviderClient =
    LocationServices.getFusedLocationProviderClient(application)
  private val settingsClient: SettingsClient =
    LocationServices.getSettingsClient(application)

  private val locationCallback = object : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
      super.onLocationResult(locationResult)
      // The listener is notified only for a non-null fix, but the cached location is overwritten
      // even with null.
      val location = locationResult.lastLocation
      location?.let { listener?.onLocationChanged(it) }
      this@HmsLocationManager.location = location
    }
  }

  /**
   * The interval is in milliseconds, so 3 * 1000L asks for an update about every 3000 ms.
   */
  private val locationRequest = LocationRequest.create().apply {
    setInterval(3 * 1000L)
    setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
  }

  /**
   * Built once from the same request, so the settings check matches the updates requested later.
   */
  private val settingsRequest = buildSettingsRequest(locationRequest)

  private fun buildSettingsRequest(locationRequest: LocationRequest?): LocationSettingsRequest {
    return LocationSettingsRequest.Builder().apply {
      addLocationRequest(locationRequest)
    }.build()
  }

  @SuppressLint("MissingPermission")
  private fun checkSettingsAndRequest() {
    // Updates are requested only after this check, in onSettingsCheckSuccess or the
    // refused-settings branch of onSettingsCheckFailed.
    settingsClient.checkLocationSettings(settingsRequest)
      .addOnSuccessListener {
        onSettingsCheckSuccess(it)
      }
      .addOnFailureListener(::onSettingsCheckFailed)
  }

  private fun onSettingsCheckFailed(exception: Exception) {
    val apiException = exception as ApiException
    when (apiException.statusCode) {
      // Resolution required
      6 -> {
        Logger.debug(this, "RESOLUTION_REQUIRED")
        crashlytics.log(
          Log.WARN,
          "HmsLocationManager",
          "RESOLUTION_REQUIRED"
        )
        // A user who already refused is not asked again. Updates are requested anyway, and only
        // their failure reaches the listener.
        if (settings.hasRefusedLocationSettings()) {
          crashlytics.log(
            Log.WARN,
            "HmsLocationManager",
            "hasUserRefusedSystemLocationSettings, trying to get location anyway"
          )
          // Looper.myLooper() is the looper of the thread running this callback, so results are
          // delivered there.
          fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.myLooper()
          )
            .addOnSuccessListener {
              crashlytics.log(
                Log.WARN,
                "HmsLocationManager",
                "Getting locations even though RESOLUTION_REQUIRED"
              )
            }
            .addOnFailureListener {
              crashlytics.log(
                Log.WARN,
                "HmsLocationManager",
                "requestLocationUpdates failed ${it.message}"
              )
              listener?.onError(applicationContext.getString(R.string.location_failed_to_get_location_when_refused_resolution))
            }
        } else {
          // Only a resolvable exception leads to a resolution request. Otherwise this branch
          // reports nothing to the listener.
          val rae = apiException as? ResolvableApiException
          if (rae != null) {
            crashlytics.log(
              Log.WARN,
              "HmsLocationManager",
              "Asking user to fix location settings"
            )
            // The wrapper lets the caller launch the system dialog from its own Activity and
            // request code. The outcome returns to that Activity's result callback.
            listener?.onResolutionRequired(object : ResolvableLocation {
              override fun startResolution(activity: Activity, requestCode: Int) {
                rae.startResolutionForResult(activity, requestCode)
              }

              override fun getResolutionMessage(): String = rae.message ?: ""
            })
          }
        }
      }
      // Settings change unavailable
      8502 -> {
        Logger.debug(this, "SETTINGS_CHANGE_UNAVAILABLE")
        // Joins the status code's name and the exception message with a comma. It is recorded as a
        // non-fatal error and passed to the listener.
        val errorMessage =
          CommonStatusCodes.getStatusCodeString(apiException.statusCode) + ", " + exception.message
        crashlytics.logError(errorMessage, RuntimeException(exception))
        listener?.onError(errorMessage)
      }
      else -> {
        // Any other code is handled like the unavailable case, plus a debug log.
        val errorMessage =
          CommonStatusCodes.getStatusCodeString(apiException.statusCode) + ", " + exception.message
        crashlytics.logError(errorMessage, RuntimeException(exception))
        Logger.debug(this, errorMessage)
        listener?.onError(errorMessage)
      }
    }
  }

  private fun onSettingsCheckSuccess(locationSettingsResponse: LocationSettingsResponse?) {
    Logger.debug(this, "checkLocationSettings success")
    // Runs once settings are satisfied. A request failure is only recorded in Crashlytics, not
    // reported to the listener.
    fusedLocationClient.requestLocationUpdates(
      locationRequest,
      locationCallback,
      Looper.myLooper()
    )
      .addOnFailureListener(::onRequestUpdatesFailed)
      .addOnSuccessListener {
        onRequestUpdatesSuccess(it)
      }
  }

  private fun onRequestUpdatesFailed(e: Exception) {
    crashlytics.recordException(e)
  }

  private fun onRequestUpdatesSuccess(result: Void?) {
    Logger.debug(this, "requestUpdates success")
  }

  private fun stopLocationUpdates() {
    // The completion outcome is ignored.
    fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener { }
  }

  companion object {}

  override fun start(context: Context?, listener: LocationCallback2) {
    // A null context returns before anything is stored, so no listener is set and no updates are
    // requested.
    context ?: return
    this.listener = listener
    // Replays the cached fix at once, so a restarted listener gets a position before the first new
    // update.
    location?.let { listener.onLocationChanged(it) }
    checkSettingsAndRequest()
  }

  override fun stop() {
    // With the listener cleared first, results arriving before removal only update the cached
    // location.
    listener = null
    stopLocationUpdates()
  }

  override fun extractMessage(data: Intent?): String = ""

  override suspend fun getLastKnownLocation(): Location? {
    // Bridges the task's completion callback into the coroutine. An unsuccessful task yields null,
    // and runCatching turns a thrown exception into null too.
    return runCatching {
      suspendCoroutine<Location?> { cont ->
        fusedLocationClient.lastLocation.addOnCompleteListener { task ->
          cont.resume(if (task.isSuccessful) task.result else null)
        }
      }
    }.getOrNull()
  }
}
