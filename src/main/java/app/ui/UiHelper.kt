/*
 * Formats distances in the unit system read from an injected PreferenceStore, shows Snackbars
 * whose message view allows up to seven lines, and checks whether Google or Huawei mobile services
 * are available. As a Koin component, the helper resolves settings lazily on the first
 * formatDistance call, so a Koin context that provides PreferenceStore must exist by then. Each
 * Snackbar method pairs a string or resource message with a fixed duration, then shows the bar
 * immediately and returns it.
 */
package app.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import app.converters.PreferenceStore
import app.converters.UnitSystem
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.huawei.hms.api.HuaweiApiAvailability
import java.text.DecimalFormat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.pelnoto.beer.R

/**
 * A set of functions used frequently in the UI.
 */
object UiHelper : KoinComponent {
    /** For callers that reach the helper through an instance. */
    val instance: UiHelper
        get() = this

    private val settings: PreferenceStore by inject()

    /**
     * One foot is 1/5280 of a mile, which is about 0.00018939.
     */
    private fun feetToMiles(feet: Float) = feet * 0.00018939f

    /**
     * One meter is about 3.2808 feet.
     */
    private fun metersToFeet(meters: Float) = meters * 3.2808f

    fun formatDistance(context: Context, distanceInMeters: Float): String {
        return when (settings.units) {
            // Up to 1000 m, the value is rounded to the nearest whole meter by adding 0.5 and
            // truncating, so 412.6 becomes 413.
            UnitSystem.METRIC -> if (distanceInMeters <= 1000) {
                context.getString(R.string.map_meters, (distanceInMeters + 0.5f).toInt().toString())
            } else {
                // How many 0.1 km.
                val distanceInKm = distanceInMeters / 1000
                // Keeps one decimal, so 1234 m is 1.234 km and is shown as "1.2".
                val df = DecimalFormat("#.0")
                context.getString(R.string.map_km, df.format(distanceInKm))
            }
            UnitSystem.IMPERIAL_US -> {
                val distanceInFeet = metersToFeet(distanceInMeters)
                // 528 feet is a tenth of a mile. Anything shorter is shown in whole feet, so 150 m
                // is 492.12 ft and is shown as 492.
                if (distanceInFeet <= 528) {
                    context.getString(R.string.map_feet, (distanceInFeet + 0.5f).toInt().toString())
                } else {
                    // How many 0.1 miles.
                    val distanceInMiles = feetToMiles(distanceInFeet)
                    // For example, 1000 m is 3280.8 ft, which is about 0.621 miles and is shown as
                    // "0.6".
                    val df = DecimalFormat("0.0")
                    context.getString(R.string.map_miles, df.format(distanceInMiles))
                }
            }
        }
    }

    private fun makeResSnackbar(parent: View, @StringRes messageRes: Int, @BaseTransientBottomBar.Duration duration: Int): Snackbar {
        val snackbar = Snackbar.make(parent, messageRes, duration)
        // Raising maxLines on the Snackbar's message view lets long text wrap to seven lines.
        val tv: TextView = snackbar.view.findViewById(R.id.snackbar_text)
        tv.maxLines = 7
        // The bar is shown before it is returned, so callers get a visible bar they can still
        // dismiss or change.
        snackbar.show()
        return snackbar
    }

    private fun makeTextSnackbar(parent: View, message: String, @BaseTransientBottomBar.Duration duration: Int): Snackbar {
        val snackbar = Snackbar.make(parent, message, duration)
        val tv: TextView = snackbar.view.findViewById(R.id.snackbar_text)
        tv.maxLines = 7
        snackbar.show()
        return snackbar
    }

    // 0 == ConnectionResult.SUCCESS
    fun isGmsAvailable(context: Context): Boolean {
        val gmsAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        return gmsAvailability == 0
    }

    /**
     * As with the Google check, a result of 0 counts as available.
     */
    fun isHmsAvailable(context: Context) = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0

    /**
     * Display a Snackbar with indefinite duration.
     */
    fun showIndefiniteSnackbar(parent: View, message: String) = makeTextSnackbar(parent, message, BaseTransientBottomBar.LENGTH_INDEFINITE)

    /**
     * Display a Snackbar with long duration.
     */
    fun showLongResSnackbar(parent: View, @StringRes message: Int) = makeResSnackbar(parent, message, BaseTransientBottomBar.LENGTH_LONG)

    /**
     * Display a Snackbar with long duration.
     */
    fun showLongSnackbar(parent: View, message: String) = makeTextSnackbar(parent, message, BaseTransientBottomBar.LENGTH_LONG)

    /**
     * Display a Snackbar with short duration.
     */
    fun showShortResSnackbar(parent: View, @StringRes message: Int) = makeResSnackbar(parent, message, BaseTransientBottomBar.LENGTH_SHORT)

    /**
     * Display a Snackbar with short duration.
     */
    fun showShortSnackbar(parent: View, message: String) = makeTextSnackbar(parent, message, BaseTransientBottomBar.LENGTH_SHORT)

    /**
     * Display a Snackbar with long duration.
     */
    fun showSnackbar(parent: View, @StringRes message: Int) = makeResSnackbar(parent, message, BaseTransientBottomBar.LENGTH_LONG)
}
