package se.pelnoto.beer

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IMapFragmentDelegate
import com.google.android.gms.maps.internal.IProjectionDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.internal.zzcc
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.VisibleRegion
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static
import java.lang.reflect.Proxy
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.tan
import com.google.android.gms.internal.maps.zzaj as IMarkerDelegate
import com.google.android.gms.internal.maps.zzk as IBitmapDescriptorFactory
import com.google.android.gms.internal.maps.zzn as ICircleDelegate
import com.google.android.gms.maps.internal.zzad as IOnInfoWindowClickListener
import com.google.android.gms.maps.internal.zzan as IOnMapClickListener
import com.google.android.gms.maps.internal.zzat as IOnMapReadyCallback
import com.google.android.gms.maps.internal.zzav as IOnMarkerClickListener
import com.google.android.gms.maps.internal.zzd as ICancelableCallback
import com.google.android.gms.maps.internal.zzf as ICreator
import com.google.android.gms.maps.internal.zzi as IInfoWindowAdapter
import com.google.android.gms.maps.internal.zzp as IOnCameraIdleListener

/**
 * Stand-in for the Play services app's map renderer (the host has no Play services app). Where
 * play-services-maps (the real library: MapsInitializer, SupportMapFragment, GoogleMap, Marker,
 * Circle, CameraUpdateFactory, BitmapDescriptorFactory) loads the renderer from Play services
 * (internal.zzcc.zza, which hands back the renderer's creator), the host hands in a plain renderer
 * that draws nothing: each map fragment gets a blank map view and a map that keeps what the app
 * does with it: markers and circles (added, moved, shown, hidden, removed), info windows (from the
 * app's adapter), map type, style, UI settings, the camera (Web Mercator, 256 dp tiles, no tilt or
 * bearing; an animation lands after its duration, a newer one or stopAnimation cancels it) and the
 * app's listeners, told as the renderer tells them (the camera's idle one when a move lands). A tap on the map view goes where a renderer
 * sends it: the shown info window (its click listener), else the topmost marker under the finger
 * (its click listener; unless that takes the click, the info window opens and the camera centres
 * the marker), else the map (the info window closes, then the map click listener). Only the
 * members the app and android-maps-utils call are answered. Without Play services on the device
 * (GoogleServicesShadow) the library runs as it is. Needs com.google.android.gms.maps.internal.zzcc
 * among the instrumented packages.
 */
@Implements(zzcc::class, isInAndroidSdk = false)
class MapRendererShadow {
    companion object {
        private const val MIN_ZOOM = 2f
        private const val MAX_ZOOM = 21f
        private const val ANIMATION_MS = 300

        @JvmStatic @Implementation
        fun zza(context: Context, renderer: MapsInitializer.Renderer?): ICreator =
            if (GoogleServicesShadow.result == ConnectionResult.SUCCESS) creator
            else reflector(Loader::class.java).zza(context, renderer)

        private val creator: ICreator = stub("creator") { name, args ->
            when (name) {
                "zzd" -> 2 // the renderer type: LATEST
                "zze" -> cameraUpdates
                "zzj" -> bitmaps
                "zzf" -> MapState(ObjectWrapper.unwrap(args[0] as IObjectWrapper)).fragment
                "zzk", "zzl", "zzm", "zzn" -> Unit // the renderer's own set-up and logging
                else -> NOT_CALLED
            }
        }

        private val cameraUpdates: ICameraUpdateFactoryDelegate = stub("CameraUpdateFactory") { name, args ->
            when (name) {
                "newLatLngZoom" -> ObjectWrapper.wrap(CameraMove { it.camera(args[0] as LatLng, args[1] as Float) })
                "newLatLngBounds" -> ObjectWrapper.wrap(CameraMove { it.fit(args[0] as LatLngBounds, args[1] as Int) })
                else -> NOT_CALLED
            }
        }

        private val bitmaps: IBitmapDescriptorFactory = stub("BitmapDescriptorFactory") { name, args ->
            if (name == "zzg") ObjectWrapper.wrap(args[0] as Bitmap) else NOT_CALLED // fromBitmap
        }

        /**
         * A visible marker of a map on the screen: where it stands, its icon, the middle of its icon
         * in window coordinates and whether that lies in the map's view (the camera shows it).
         */
        class ShownMarker(val position: LatLng, val icon: Bitmap?, val x: Float, val y: Float, val inSight: Boolean)

        /** The visible markers of the maps on [activity]'s screen. */
        fun markersOn(activity: Activity): List<ShownMarker> = surfaces(activity.window.decorView).flatMap { surface ->
            val at = IntArray(2).also { surface.getLocationInWindow(it) }
            surface.map.markers.filter { it.visible }.map { marker ->
                val icon = surface.map.iconRect(marker)
                ShownMarker(marker.position, marker.icon?.let { ObjectWrapper.unwrap<Any>(it) as? Bitmap }, at[0] + icon.centerX(),
                    at[1] + icon.centerY(), icon.centerX() in 0f..surface.width.toFloat() && icon.centerY() in 0f..surface.height.toFloat())
            }
        }

        private fun surfaces(view: View): List<Surface> = when (view) {
            is Surface -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { surfaces(view.getChildAt(it)) }
            else -> emptyList()
        }

        private val NOT_CALLED = Any()
        // the wrapper of no tag (Kotlin won't hand wrap a null)
        private val NO_TAG = ObjectWrapper::class.java.getMethod("wrap", Any::class.java).invoke(null, null) as IObjectWrapper

        // An implementation of the renderer's interface [T]: [answer] gives each member's result
        // (Unit for a void one), NOT_CALLED for those the app calls not, which fail loudly.
        private inline fun <reified T> stub(what: String, crossinline answer: (String, Array<Any?>) -> Any?): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, method, given ->
                val args = given ?: emptyArray()
                when {
                    method.declaringClass == Any::class.java -> when (method.name) {
                        "equals" -> self === args[0]
                        "hashCode" -> System.identityHashCode(self)
                        else -> "$what of the host's map renderer"
                    }
                    method.name == "asBinder" -> null
                    else -> answer(method.name, args).also {
                        if (it === NOT_CALLED) throw UnsupportedOperationException("$what.${method.name}: the app calls it not")
                    }
                }
            } as T
    }

    private fun interface CameraMove {
        fun to(map: MapState): CameraPosition
    }

    // The blank view the map draws in: it takes the finger's taps.
    private class Surface(context: Context, val map: MapState) : FrameLayout(context) {
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                performClick()
                map.tap(event.x, event.y)
            }
            return true
        }

        override fun performClick(): Boolean = super.performClick()
    }

    private class Marker(options: MarkerOptions, val id: String, delegate: (Marker) -> IMarkerDelegate) {
        var position: LatLng = options.position
        var title: String? = options.title
        var snippet: String? = options.snippet
        var icon: IObjectWrapper? = options.icon?.zza()
        val anchor = options.anchorU to options.anchorV
        val infoAnchor = options.infoWindowAnchorU to options.infoWindowAnchorV
        var zIndex = options.zIndex
        var visible = options.isVisible
        var infoWindow: View? = null
        val self: IMarkerDelegate = delegate(this)
    }

    private class Circle(options: CircleOptions, val id: String, delegate: (Circle) -> ICircleDelegate) {
        var center: LatLng? = options.center
        var radius = options.radius
        var visible = options.isVisible
        var tag: IObjectWrapper? = null
        val self: ICircleDelegate = delegate(this)
    }

    // One map fragment's map: its view, camera, markers, circles, settings and the app's listeners.
    private class MapState(val context: Context) {
        val main = Handler(Looper.getMainLooper())
        var surface: Surface? = null
        var camera = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM, 0f, 0f)
        val markers = mutableListOf<Marker>()
        val circles = mutableListOf<Circle>()
        val listeners = mutableMapOf<String, Any?>()
        val settings = mutableMapOf<String, Any?>()
        var animation: Pair<Runnable, ICancelableCallback?>? = null
        var ids = 0

        val fragment: IMapFragmentDelegate = stub("IMapFragmentDelegate") { name, args ->
            when (name) {
                "onCreateView" -> ObjectWrapper.wrap(Surface(ObjectWrapper.unwrap<LayoutInflater>(args[0] as IObjectWrapper).context, this).also { surface = it })
                "getMapAsync" -> {
                    // the map is ready once loaded, and its camera then rests
                    main.post { (args[0] as IOnMapReadyCallback).zzb(map); main.post { idle() } }
                }
                "onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroyView", "onDestroy", "onLowMemory",
                "onSaveInstanceState", "onInflate" -> Unit
                else -> NOT_CALLED
            }
        }

        val map: IGoogleMapDelegate = stub("IGoogleMapDelegate") { name, args ->
            when (name) {
                "getCameraPosition" -> camera
                "setMyLocationEnabled" -> {
                    val allowed = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
                    if (args[0] == true && !allowed) throw SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION")
                    settings["myLocation"] = args[0]
                }
                "setMapType" -> { settings["mapType"] = args[0] }
                "setMapStyle" -> true.also { settings["style"] = args[0] }
                "getUiSettings" -> uiSettings
                "getProjection" -> projection()
                "addMarker" -> Marker(args[0] as MarkerOptions, "m${ids++}") { marker(it) }.also { markers += it }.self
                "addCircle" -> Circle(args[0] as CircleOptions, "c${ids++}") { circle(it) }.also { circles += it }.self
                "animateCameraWithDurationAndCallback" -> move(args[0] as IObjectWrapper, args[1] as Int, args[2] as ICancelableCallback?)
                "stopAnimation" -> stopAnimation()
                // the app's listeners, kept to be told
                else -> if (name == "setInfoWindowAdapter" || name.startsWith("setOn")) listeners.put(name, args[0]).let { Unit } else NOT_CALLED
            }
        }

        val uiSettings: IUiSettingsDelegate = stub("IUiSettingsDelegate") { name, args ->
            when {
                name.startsWith("set") -> { settings[name.removePrefix("set")] = args[0] }
                else -> NOT_CALLED
            }
        }

        private inline fun <reified T> listener(setter: String): T? = listeners[setter] as T?

        fun marker(m: Marker): IMarkerDelegate = stub("IMarkerDelegate") { name, args ->
            when (name) {
                "zzg" -> m.id.hashCode()
                "zzj" -> m.position
                "zzl" -> m.snippet
                "zzm" -> m.title
                "zzn" -> hideInfoWindow(m)
                "zzo" -> remove(m)
                "zzt" -> { m.icon = args[0] as IObjectWrapper? }
                "zzw" -> { m.position = args[0] as LatLng }
                "zzy" -> { m.snippet = args[0] as String? }
                "zzA" -> { m.title = args[0] as String? }
                "zzB" -> {
                    m.visible = args[0] as Boolean
                    if (!m.visible) hideInfoWindow(m)
                }
                "zzC" -> { m.zIndex = args[0] as Float }
                "zzD" -> showInfoWindow(m)
                "zzE" -> args[0] === m.self
                "zzH" -> m.infoWindow != null
                "zzI" -> m.visible
                else -> NOT_CALLED
            }
        }

        fun circle(c: Circle): ICircleDelegate = stub("ICircleDelegate") { name, args ->
            when (name) {
                "zzd" -> c.radius
                "zzi" -> c.id.hashCode()
                "zzj" -> c.tag ?: NO_TAG
                "zzn" -> circles.remove(c)
                "zzo" -> { c.center = args[0] as LatLng }
                "zzr" -> { c.radius = args[0] as Double }
                "zzv" -> { c.tag = args[0] as IObjectWrapper? }
                "zzw" -> { c.visible = args[0] as Boolean }
                "zzy" -> args[0] === c.self
                else -> NOT_CALLED
            }
        }

        private fun remove(m: Marker) {
            hideInfoWindow(m)
            markers.remove(m)
        }

        // The info window: the app's adapter gives its view (the whole window, else its contents);
        // without either, a marker with a title gets the plain one. Only one is open at a time.
        private fun showInfoWindow(m: Marker) {
            if (!m.visible || m !in markers) return
            markers.filter { it !== m && it.infoWindow != null }.forEach { hideInfoWindow(it) }
            val adapter = listener<IInfoWindowAdapter>("setInfoWindowAdapter")
            val view = adapter?.let { a -> (a.zzc(m.self) ?: a.zzb(m.self))?.let { ObjectWrapper.unwrap<View>(it) } }
                ?: m.title?.let { title -> TextView(context).apply { text = listOfNotNull(title, m.snippet).joinToString("\n") } }
                ?: return
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            m.infoWindow = view
        }

        private fun hideInfoWindow(m: Marker) {
            m.infoWindow = null
        }

        fun tap(x: Float, y: Float) {
            val open = markers.firstOrNull { it.infoWindow != null }
            if (open != null && infoWindowRect(open).contains(x, y)) {
                listener<IOnInfoWindowClickListener>("setOnInfoWindowClickListener")?.zzb(open.self)
                return
            }
            val hit = markers.filter { it.visible }.sortedByDescending { it.zIndex }.firstOrNull { iconRect(it).contains(x, y) }
            if (hit != null) {
                if (listener<IOnMarkerClickListener>("setOnMarkerClickListener")?.zzb(hit.self) == true) return
                showInfoWindow(hit)
                move(ObjectWrapper.wrap(CameraMove { camera(hit.position, camera.zoom) }), ANIMATION_MS, null)
            } else {
                open?.let { hideInfoWindow(it) }
                listener<IOnMapClickListener>("setOnMapClickListener")?.zzb(latLngAt(x, y))
            }
        }

        // --- the camera -----------------------------------------------------------------------

        private fun move(update: IObjectWrapper, durationMs: Int, callback: ICancelableCallback?) {
            val to = ObjectWrapper.unwrap<CameraMove>(update).to(this)
            stopAnimation()
            val land = Runnable {
                animation = null
                camera = to
                callback?.zzc()
                idle()
            }
            if (durationMs <= 0) land.run() else {
                animation = land to callback
                main.postDelayed(land, durationMs.toLong())
            }
        }

        private fun stopAnimation() {
            val (land, callback) = animation ?: return
            animation = null
            main.removeCallbacks(land)
            callback?.zzb()
            idle()
        }

        fun idle() {
            listener<IOnCameraIdleListener>("setOnCameraIdleListener")?.zzb()
        }

        fun camera(target: LatLng, zoom: Float) = CameraPosition(target, zoom.coerceIn(MIN_ZOOM, MAX_ZOOM), 0f, 0f)

        private fun size(): Pair<Int, Int> = surface?.let { it.width to it.height } ?: (0 to 0)
        private val density get() = context.resources.displayMetrics.density

        // The bounds less the padding (px) fitted into the map view; the view needs its size.
        fun fit(bounds: LatLngBounds, padding: Int): CameraPosition {
            val (width, height) = size()
            check(width > 0 && height > 0) { "Map size can't be 0. Most likely, layout has not yet occurred for the map view." }
            val north = mercatorY(bounds.northeast.latitude)
            val south = mercatorY(bounds.southwest.latitude)
            val lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude).let { if (it < 0) it + 360 else it }
            val widthDp = max(1.0, (width - 2.0 * padding) / density)
            val heightDp = max(1.0, (height - 2.0 * padding) / density)
            val zoomW = if (lngSpan > 0) log2(widthDp / 256 / (lngSpan / 360)) else MAX_ZOOM.toDouble()
            val zoomH = if (north > south) log2(heightDp / 256 / ((north - south) / (2 * PI))) else MAX_ZOOM.toDouble()
            return camera(LatLng(latitudeOf((north + south) / 2), bounds.center.longitude), min(zoomW, zoomH).toFloat())
        }

        // --- where things stand on the view (px) ------------------------------------------------

        private class Projection(val camera: CameraPosition, val width: Int, val height: Int, density: Float) {
            val world = 256.0 * density * 2.0.pow(camera.zoom.toDouble())
            private val cx = x(camera.target.longitude)
            private val cy = y(camera.target.latitude)
            fun x(lng: Double) = (lng + 180) / 360 * world
            fun y(lat: Double) = (0.5 - mercatorY(lat) / (2 * PI)) * world
            fun toScreen(p: LatLng): Pair<Double, Double> {
                var dx = x(p.longitude) - cx
                if (dx > world / 2) dx -= world else if (dx < -world / 2) dx += world
                return width / 2.0 + dx to height / 2.0 + y(p.latitude) - cy
            }
            fun fromScreen(sx: Double, sy: Double): LatLng {
                val lng = (cx + sx - width / 2.0) / world * 360 - 180
                val my = (0.5 - (cy + sy - height / 2.0) / world) * 2 * PI
                return LatLng(latitudeOf(my), lng)
            }
        }

        private fun projectionNow(): Projection = size().let { (w, h) -> Projection(camera, w, h, density) }

        // A snapshot of the camera, as the renderer's projection is (android-maps-utils reads it off the main thread).
        private fun projection(): IProjectionDelegate {
            val p = projectionNow()
            return stub("IProjectionDelegate") { name, _ ->
                when (name) {
                    "getVisibleRegion" -> {
                        val (w, h) = p.width.toDouble() to p.height.toDouble()
                        val farLeft = p.fromScreen(0.0, 0.0)
                        val farRight = p.fromScreen(w, 0.0)
                        val nearLeft = p.fromScreen(0.0, h)
                        val nearRight = p.fromScreen(w, h)
                        val wholeWidth = w >= p.world
                        val bounds = LatLngBounds(
                            LatLng(nearLeft.latitude, if (wholeWidth) -180.0 else nearLeft.longitude),
                            LatLng(farRight.latitude, if (wholeWidth) 179.999999 else farRight.longitude),
                        )
                        VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds)
                    }
                    else -> NOT_CALLED
                }
            }
        }

        private fun latLngAt(x: Float, y: Float): LatLng = projectionNow().fromScreen(x.toDouble(), y.toDouble())

        fun iconRect(m: Marker): RectF {
            val (x, y) = projectionNow().toScreen(m.position)
            val bitmap = m.icon?.let { ObjectWrapper.unwrap<Any>(it) as? Bitmap }
            // the default pin when the marker has no icon of its own
            val w = bitmap?.width?.toFloat() ?: (27 * density)
            val h = bitmap?.height?.toFloat() ?: (43 * density)
            val left = x.toFloat() - m.anchor.first * w
            val top = y.toFloat() - m.anchor.second * h
            return RectF(left, top, left + w, top + h)
        }

        // The window stands with its bottom middle on the marker's info window anchor.
        private fun infoWindowRect(m: Marker): RectF {
            val icon = iconRect(m)
            val view = m.infoWindow ?: return RectF()
            val ax = icon.left + m.infoAnchor.first * icon.width()
            val ay = icon.top + m.infoAnchor.second * icon.height()
            return RectF(ax - view.measuredWidth / 2f, ay - view.measuredHeight, ax + view.measuredWidth / 2f, ay)
        }
    }

    @ForType(zzcc::class)
    private interface Loader {
        @Static @Direct
        fun zza(context: Context, renderer: MapsInitializer.Renderer?): ICreator
    }
}

private fun mercatorY(latitude: Double): Double {
    val lat = Math.toRadians(latitude.coerceIn(-85.0511, 85.0511))
    return ln(tan(PI / 4 + lat / 2))
}

private fun latitudeOf(mercatorY: Double): Double = Math.toDegrees(2 * atan(exp(mercatorY)) - PI / 2)

private fun log2(x: Double): Double = ln(x) / ln(2.0)
