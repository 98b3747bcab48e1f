package se.pelnoto.beer

import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowConnectivityManager

/**
 * The system's connectivity service telling a new default-network callback of the network the
 * device is on, as a device does at once (Robolectric's leaves it waiting for a change): it is
 * available, its capabilities, and that the app is not blocked from it. WorkManager's network
 * constraint listens this way.
 */
@Implements(ConnectivityManager::class)
class ConnectivityShadow : ShadowConnectivityManager() {

    @Implementation
    override fun registerDefaultNetworkCallback(callback: ConnectivityManager.NetworkCallback, handler: Handler?) {
        super.registerDefaultNetworkCallback(callback, handler)
        val network = activeNetwork ?: return
        val capabilities = getNetworkCapabilities(network) ?: return
        (handler ?: Handler(Looper.getMainLooper())).post {
            if (callback !in networkCallbacks) return@post
            callback.onAvailable(network)
            callback.onCapabilitiesChanged(network, capabilities)
            callback.onBlockedStatusChanged(network, false)
        }
    }
}
