package se.pelnoto.beer

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's answer to "does this device have Google Play services?": Robolectric has no Play
 * services app, so the start and the tests say it here (SUCCESS for the GMS flavour, missing for
 * the HMS one). Needs com.google.android.gms.common among the instrumented packages.
 */
@Implements(GoogleApiAvailability::class, isInAndroidSdk = false)
class GoogleServicesShadow {

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = result

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = result

    companion object {
        @JvmStatic
        var result: Int = ConnectionResult.SUCCESS
    }
}
