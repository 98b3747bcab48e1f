package se.pelnoto.beer.backend

import app.analytics.LocationCallback2
import app.analytics.ResolvableLocation
import android.content.Intent
import android.location.Location
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.converters.PreferenceStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.location.LocationProvider
import org.koin.android.ext.android.inject
import app.user.User
import app.username.BeerSessionManager
import app.util.isBetterLocation
import app.util.isLocationStale

class LocationService : LifecycleService(), LocationCallback2 {
    private val crashlytics: FirebaseCrashlytics by inject()
    private val locationRepo : BeerSessionManager by inject()
    private val chatRepo : PreferenceStore by inject()
    private val locationApi : LocationProvider by inject()

    private val binder = LocationBinder()
    /**
     * Stays null until the first non-stale fix, and onUnbind uses null to pick the longer stop
     * delay.
     */
    private var lastLocation: Location? = null
    private var locationState: User? = null
    private var unbindJob: Job? = null
    private var listener: LocationListener? = null
    private var locationJob : Job? = null

    /**
     * Waits 10 s so later fixes can replace lastLocation before upload. The upload runs in finally
     * under NonCancellable, so it still happens if the job is cancelled, including when
     * lifecycleScope is cancelled on destroy.
     */
    private suspend fun fetchLocation() {
        try {
            delay(10_000L)
        } finally {
            // Upload the last known location even if the wait was cancelled.
            withContext(NonCancellable) {
                lastLocation?.let { location ->
                    locationRepo.uploadLocation(location)
                }
            }
        }
    }

    override fun onError(errorMessage: String) {
        listener?.onError(errorMessage)
    }

    override fun onResolutionRequired(resolvable: ResolvableLocation) {
        listener?.onResolutionRequired(resolvable)
    }

    fun parseIntent(data: Intent?): String {
        return locationApi.extractMessage(data)
    }

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        // New client bound, cancel any pending stop and (re)start location updates.
        unbindJob?.cancel()
        locationApi.start(this, this)

        return binder
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        // Client bound again, cancel any pending stop and restart location updates.
        unbindJob?.cancel()
        locationApi.start(this, this)
    }

    override fun onCreate() {
        // Update user state.
        lifecycleScope.launchWhenCreated {
            locationRepo.userState.collect { user ->
                locationState = user
            }
        }

        super.onCreate()
    }

    override fun onDestroy() {
        listener = null
        unbindJob?.cancel()
        locationApi.stop()

        super.onDestroy()
    }

    override fun onLocationChanged(location: Location) {
        // Ignore stale locations.
        if (location.isLocationStale(crashlytics)) return

        // Publish the new location.
        locationRepo.setLocation(location)
        // Set only after the stale check, so the upload never sends a stale fix.
        lastLocation = location

        // If location is better than what we already have, schedule an upload of it.
        if (location.isBetterLocation(locationState?.location)) {
            // Uploads are scheduled only while a drink end is pending. A new job starts when none
            // exists yet, or when the previous one has completed.
            if (locationState?.isDrinkEndPending() == true &&
                (locationJob == null || locationJob!!.isCompleted)) {
                locationJob = lifecycleScope.launch {
                    fetchLocation()
                }
            }
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        // When the client unbinds, stop location updates right away unless a drink end
        // is pending; in that case stop them after a short delay.
        val userState = locationState
        // With no drink end pending, or no user state collected yet, updates stop at once.
        if (userState != null && userState.isDrinkEndPending()) {
            when (lastLocation) {
                // No location yet, stop updates after 5s.
                null -> {
                    unbindJob = scheduleStop(5_000)
                }
                // Stop updates after 2s.
                else -> {
                    unbindJob = scheduleStop(2_000)
                }
            }
        } else {
            locationApi.stop()
        }

        // Returning true asks the system to call onRebind, not onBind, when a client binds again.
        return true
    }

    fun setListener(onLocationServiceListener: LocationListener) {
        this.listener = onLocationServiceListener
    }

    private fun scheduleStop(timeout: Long) = lifecycleScope.launch {
        // Task that will stop locations updates.
        delay(timeout)
        locationApi.stop()
    }

    inner class LocationBinder : Binder() {
        fun getService(): LocationService = this@LocationService
    }

    interface LocationListener {
        fun onError(errorMessage: String)
        fun onResolutionRequired(resolvable: ResolvableLocation)
    }
}
