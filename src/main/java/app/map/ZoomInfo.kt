package app.map

import com.google.android.gms.maps.model.LatLngBounds

/**
 * A camera move the map screens play in turn: onto a point at a zoom level, or onto bounds, each
 * animated over duration ms.
 */
sealed class ZoomInfo {
    abstract val duration: Int

    data class Point(val zoom: Float, override val duration: Int, val target: LatLngWrapper) : ZoomInfo()

    data class Bounds(override val duration: Int, val bounds: LatLngBounds) : ZoomInfo()
}
