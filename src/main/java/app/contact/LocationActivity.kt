package app.contact

import app.analytics.ResolvableLocation
import app.analytics.log
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.IBinder
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.converters.Logger
import app.converters.PreferenceStore
import org.koin.android.ext.android.inject
import se.pelnoto.beer.MyApplication
import se.pelnoto.beer.backend.LocationService
import app.ui.ToastHelper

/**
 * @brief The super class for beer clients.
 *
 * Implements location handling.
 **/
abstract class LocationActivity : AppCompatActivity(), LocationService.LocationListener {

    private var locationService: LocationService? = null
    /**
     * Tracks whether bindService was called, not whether the service is connected. Unbinding a
     * connection that was never bound throws, so every unbind checks this flag.
     */
    private var bound = false



    private val errorReporter: ToastHelper by inject()

    val crashlytics: FirebaseCrashlytics by inject()

    /**
     * Link to app app_preferences
     */
    val appPreferences: PreferenceStore by inject()

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as LocationService.LocationBinder
            locationService = binder.getService()
            // The listener is registered only when the connection arrives. locationService stays
            // null until then.
            locationService?.setListener(this@LocationActivity)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // Called only when the service's process dies. Bound stays true, so a later
            // unbindLocationService still releases the binding.
            locationService = null
        }
    }

    private fun unbindLocationService() {
        if (bound) {
            unbindService(serviceConnection)
            bound = false
        }
    }



    /**
     * Default error handler.
     * Shows the specified text as an error toast.
     */
    override fun onError(errorMessage: String) {
        unbindLocationService()
        errorReporter.showCenteredToast(this, errorMessage)
    }

    override fun applyOverrideConfiguration(newConfig: Configuration) {
        val override = MyApplication.localeHelper.ensureLocale(newConfig)

        super.applyOverrideConfiguration(override)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after super but before any resources are read, which applyOverrideConfiguration
        // requires. The empty Configuration lets MyApplication supply its overrides.
        applyOverrideConfiguration(Configuration())
    }

    /**
     * Handler for location resolution.
     * Asks user to change settings.
     *
     * Will result in receiving a call to onActivityResult(requestCode, resultCode, data), method executed when the user selects a
     * choice from the dialog, where the requestCode passed to startResolutionForResult(Activity, int)
     * and the choice they made is passed in resultCode
     *
     */
    override fun onResolutionRequired(resolvable: ResolvableLocation) {

        // Unbinds before showing the settings UI. Both RESULT_OK and RESULT_CANCELED rebind, and
        // other result codes leave the service unbound until the next onResume.
        unbindLocationService()

        // A failed resolution is logged instead of crashing. The service stays unbound until the
        // next onResume.
        try {
            resolvable.startResolution(this, LOCATION_SETTINGS_REQUEST)
        } catch (e: Exception) {
            Log.w(TAG, "Failed start resolution for: ${resolvable.getResolutionMessage()}", e)

            crashlytics.log(Log.ERROR, TAG, "Failed start resolution for: ${resolvable.getResolutionMessage()}")
            crashlytics.recordException(e)
        }

    }

    /**
     * Callback from the location settings dialog asking the user to change location settings.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            LOCATION_SETTINGS_REQUEST -> {
                val locationSettingsInfo = locationService?.parseIntent(data)
                // All required change settings were successful.
                when (resultCode) {
                    Activity.RESULT_OK -> bindLocationService()
                    // The user declined the required location settings changes.
                    Activity.RESULT_CANCELED -> {
                        // The refusal is remembered in preferences, yet binding resumes anyway.
                        appPreferences.setRefusedLocationSettings(true)
                        crashlytics.log(Log.WARN, TAG, "locationSettingsInfo: $locationSettingsInfo")
                        crashlytics.log(Log.WARN, TAG, "User chose not to make required location settings changes.")
                        bindLocationService()
                    }
                }
            }

            // Other request codes are handled by the superclass.
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPause() {
        // Pairs with the bind in onResume, so the service is only bound while the activity is in
        // the foreground.
        unbindLocationService()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (Logger.shouldResolveLocation(this)) {

            bindLocationService()
        }
    }

    fun bindLocationService() {
        if (!bound) {
            val intent = Intent(applicationContext, LocationService::class.java)
            bindService(intent, serviceConnection, BIND_AUTO_CREATE)
            // Set as soon as the bind is requested, even before onServiceConnected arrives.
            bound = true
        }

    }

    companion object {

        private const val TAG = "SuperBeerActivity"
        private const val LOCATION_SETTINGS_REQUEST = 0
    }
}
