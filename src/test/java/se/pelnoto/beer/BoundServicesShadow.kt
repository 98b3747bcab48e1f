package se.pelnoto.beer

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/**
 * The host's part in binding the app's own services (LocationService), which Robolectric leaves
 * to the test: as the system does, the first bind creates the service and asks its onBind for the
 * binder, later binds the same binder (and onRebind when onUnbind asked for it), the connection hears of the binder on
 * the main thread, and the last unbind calls onUnbind. Other services go to Robolectric as before.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
class BoundServicesShadow : ShadowContextImpl() {

    @Implementation
    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        val component = service.component
        val bound = component?.let { running(it) } ?: return super.bindService(service, conn, flags)
        connections[conn] = component
        Handler(Looper.getMainLooper()).post { if (connections[conn] == component) conn.onServiceConnected(component, bound.binder) }
        return true
    }

    @Implementation
    override fun unbindService(conn: ServiceConnection) {
        val component = connections.remove(conn) ?: return super.unbindService(conn)
        val bound = services[component] ?: return
        if (connections.values.none { it == component }) {
            bound.rebind = bound.controller.get().onUnbind(Intent().setComponent(component))
            bound.active = false
        }
    }

    private class Bound(val controller: ServiceController<out Service>) {
        var binder: IBinder? = null
        var active = false
        var rebind = false
    }

    companion object {
        private val services = mutableMapOf<ComponentName, Bound>()
        private val connections = mutableMapOf<ServiceConnection, ComponentName>()

        private fun running(component: ComponentName): Bound? {
            val app = org.robolectric.RuntimeEnvironment.getApplication()
            if (component.packageName != app.packageName) return null
            val cls = runCatching { Class.forName(component.className) }.getOrNull() ?: return null
            if (!Service::class.java.isAssignableFrom(cls)) return null
            val intent = Intent().setComponent(component)
            val bound = services.getOrPut(component) {
                @Suppress("UNCHECKED_CAST")
                Bound(Robolectric.buildService(cls as Class<out Service>, intent).also { it.get().onCreate() })
            }
            val service = bound.controller.get()
            // onBind once; the binder is kept for later binds, which get onRebind if asked for
            if (bound.binder == null) bound.binder = service.onBind(intent)
            else if (!bound.active && bound.rebind) service.onRebind(intent)
            bound.active = true
            return bound
        }

        /** Ends the app's services (the host stops). */
        fun reset() {
            connections.clear()
            services.values.forEach { runCatching { it.controller.destroy() } }
            services.clear()
        }
    }
}
