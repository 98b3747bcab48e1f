/*
 * Replaces LocationServices' two static factories. When GoogleServicesShadow reports SUCCESS, a
 * call returns a dynamic proxy of the client interface that routes each method to an Answers
 * object: Fused over the context's LocationManager, or LocationSettings. Otherwise the call goes
 * through LocationServicesReflector to the library's own code. Fused keeps a callback-to-listener
 * map that request and remove share under a lock. LocationSettings reads the settings request's
 * location requests by reflection.
 */
package se.pelnoto.beer

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Stand-in for the Play services app's part in fused location (the host has no Play services
 * app): where play-services-location (the real library) asks it for a FusedLocationProviderClient
 * or SettingsClient, the device answers from its own LocationManager (Robolectric's shadow), as
 * the HMS location stand-ins do. Only the members the app calls are answered: last location,
 * updates of a callback on a looper (high accuracy listens to GPS and network, balanced to
 * network or GPS, low power to network, passive otherwise) and the settings check. Without Play
 * services on the device (GoogleServicesShadow) the library runs as it is. Needs
 * com.google.android.gms.location.LocationServices among the instrumented packages.
 */
@Implements(LocationServices::class, isInAndroidSdk = false)
class FusedLocationShadow {
    companion object {
        private fun present() = GoogleServicesShadow.result == ConnectionResult.SUCCESS

        /**
         * Each call builds a new Fused with its own listener map, so updates requested through one
         * client can be removed only through that same client.
         */
        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            if (present()) proxy(Fused(context.locationManager())) else real().getFusedLocationProviderClient(context)

        @JvmStatic @Implementation
        fun getSettingsClient(context: Context): SettingsClient =
            if (present()) proxy(LocationSettings(context)) else real().getSettingsClient(context)

        private fun real() = reflector(LocationServicesReflector::class.java)
        private fun Context.locationManager() = getSystemService(LocationManager::class.java)

        /**
         * Object's own methods are answered here by identity. args is null for methods without
         * parameters, so answers get an empty array instead.
         */
        private inline fun <reified T> proxy(answers: Answers): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, method, args ->
                when (method.name) {
                    "equals" -> self === args[0]
                    "hashCode" -> System.identityHashCode(self)
                    "toString" -> "${T::class.java.simpleName} of the device's LocationManager"
                    else -> answers.answer(method, args ?: emptyArray())
                }
            } as T
    }

    private fun interface Answers {
        fun answer(method: Method, args: Array<Any?>): Any?
    }

    private class Fused(val manager: LocationManager) : Answers {
        private val listeners = mutableMapOf<LocationCallback, LocationListener>()

        /**
         * Methods are matched by name, argument count and argument type. Any other overload, such
         * as a PendingIntent form, throws.
         */
        override fun answer(method: Method, args: Array<Any?>): Any? = when {
            method.name == "getLastLocation" && args.isEmpty() -> lastLocation()
            method.name == "requestLocationUpdates" && args.size == 3 && args[1] is LocationCallback ->
                request(args[0] as LocationRequest, args[1] as LocationCallback, args[2] as Looper?)
            // remove runs before the completed task is returned, so updates have stopped by the
            // time the caller gets the task.
            method.name == "removeLocationUpdates" && args.singleOrNull() is LocationCallback ->
                Tasks.forResult<Void>(null).also { remove(args[0] as LocationCallback) }
            else -> throw UnsupportedOperationException("FusedLocationProviderClient.${method.name}: the app calls it not")
        }

        private fun lastLocation(): Task<Location?> = try {
            // Returns the newest fix across all providers. Example: a GPS fix at time 100 and a
            // network fix at time 200 give the network fix; null if no provider has one.
            Tasks.forResult(manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        } catch (e: SecurityException) {
            // A missing permission becomes a failed task rather than a thrown exception.
            Tasks.forException(e)
        }

        // A later request of the same callback replaces the earlier one.
        private fun request(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
            // Dropping any earlier listener first means a repeated request replaces, and does not
            // add to, the earlier one.
            remove(callback)
            // Each fix arrives as a LocationResult of one location.
            val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
            val present = manager.allProviders
            // Providers the device lacks are then filtered out. Example: balanced on a GPS-only
            // device gives [gps], and high accuracy there also gives [gps]. If none remain,
            // nothing is registered, yet the task still succeeds and the callback is stored.
            val providers = when (request.priority) {
                Priority.PRIORITY_HIGH_ACCURACY -> listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                Priority.PRIORITY_BALANCED_POWER_ACCURACY ->
                    listOf(if (LocationManager.NETWORK_PROVIDER in present) LocationManager.NETWORK_PROVIDER else LocationManager.GPS_PROVIDER)
                Priority.PRIORITY_LOW_POWER -> listOf(LocationManager.NETWORK_PROVIDER)
                else -> listOf(LocationManager.PASSIVE_PROVIDER)
            }.filter { it in present }
            try {
                // The request's interval is used with a minimum distance of 0; with no looper
                // given, fixes arrive on the main looper.
                providers.forEach { manager.requestLocationUpdates(it, request.intervalMillis, 0f, listener, looper ?: Looper.getMainLooper()) }
            } catch (e: SecurityException) {
                // Undoes registrations already made with earlier providers before reporting the
                // failure.
                manager.removeUpdates(listener)
                return Tasks.forException(e)
            }
            // The listener is stored only after every provider accepted it.
            synchronized(listeners) { listeners[callback] = listener }
            return Tasks.forResult(null)
        }

        private fun remove(callback: LocationCallback) {
            // The lock covers only the map; removeUpdates runs outside it.
            synchronized(listeners) { listeners.remove(callback) }?.let { manager.removeUpdates(it) }
        }
    }

    // The device's location settings against each request: high accuracy needs GPS on, the others
    // GPS or network on. A provider the device has but that is off (or the location switched off)
    // needs a resolution (the system's location settings); one it lacks can't be had.
    private class LocationSettings(val context: Context) : Answers {
        override fun answer(method: Method, args: Array<Any?>): Any? {
            // checkLocationSettings is the only method answered; anything else throws.
            if (method.name != "checkLocationSettings") throw UnsupportedOperationException("SettingsClient.${method.name}: the app calls it not")
            val manager = context.locationManager()
            val present = manager.allProviders
            fun has(provider: String) = provider in present
            // A provider counts as on only if the device has it, the location master switch is on,
            // and the provider itself is enabled.
            fun on(provider: String) = has(provider) && manager.isLocationEnabled && manager.isProviderEnabled(provider)
            var resolvable = false
            for (request in requests(args[0] as LocationSettingsRequest)) {
                val high = request.priority == Priority.PRIORITY_HIGH_ACCURACY
                // Passive requests need nothing and are skipped.
                if (request.priority == Priority.PRIORITY_PASSIVE) continue
                // A missing provider ends the check at once. Example: a balanced request on a
                // device with neither GPS nor network gives SETTINGS_CHANGE_UNAVAILABLE, even if
                // an earlier request in the loop needed only a resolution.
                if (if (high) !has(LocationManager.GPS_PROVIDER) else !has(LocationManager.GPS_PROVIDER) && !has(LocationManager.NETWORK_PROVIDER)) {
                    return Tasks.forException<LocationSettingsResponse>(ApiException(Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)))
                }
                // Only flags the need; the loop goes on, so a later request with a missing
                // provider still returns unavailable.
                if (if (high) !on(LocationManager.GPS_PROVIDER) else !on(LocationManager.GPS_PROVIDER) && !on(LocationManager.NETWORK_PROVIDER)) resolvable = true
            }
            if (resolvable) {
                // The resolution opens the system's location source settings; the PendingIntent is
                // immutable.
                val settings = PendingIntent.getActivity(context, 0, Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
                return Tasks.forException<LocationSettingsResponse>(
                    ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "location settings must be changed", settings))
                )
            }
            // The usable flags come first and the present flags after, with the third of each set
            // false.
            val states = LocationSettingsStates(
                on(LocationManager.GPS_PROVIDER), on(LocationManager.NETWORK_PROVIDER), false,
                has(LocationManager.GPS_PROVIDER), has(LocationManager.NETWORK_PROVIDER), false,
            )
            return Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, states)))
        }

        // The request keeps its location requests in its only List field (it has no getter).
        @Suppress("UNCHECKED_CAST")
        private fun requests(request: LocationSettingsRequest): List<LocationRequest> =
            LocationSettingsRequest::class.java.declaredFields.single { it.type == List::class.java }
                .apply { isAccessible = true }.get(request) as List<LocationRequest>
    }

    /**
     * Lets real() call LocationServices' static methods unshadowed; the signatures must match the
     * library's methods.
     */
    @ForType(LocationServices::class)
    private interface LocationServicesReflector {
        @Static @Direct
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient

        @Static @Direct
        fun getSettingsClient(context: Context): SettingsClient
    }
}
