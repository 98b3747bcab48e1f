/*
 * Converts between coordinate types and plays a chain of camera moves on a Huawei map.
 * animateCameraSequence takes one ZoomInfo from the iterator, animates to it, and when that
 * animation finishes waits 500 ms before recursing on the same iterator. Steps therefore run one
 * after another until the iterator is exhausted, and a cancelled animation ends the chain because
 * onCancel does nothing.
 */
package app.map2

import android.location.Location
import androidx.lifecycle.LifecycleCoroutineScope
import app.map.LatLngWrapper
import app.map.ZoomInfo
import com.huawei.hms.maps.CameraUpdate
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.LatLngBounds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.google.android.gms.maps.model.LatLng as GoogleMapLatLng

internal fun LatLng.distanceBetween(other: LatLng) = toLocation().distanceTo(other.toLocation())

internal fun GoogleMapLatLng.toHuaweiLatLng() = LatLng(latitude, longitude)

internal fun LatLng.toLatLngPoint() = LatLngWrapper(latitude, longitude)

internal fun HuaweiMap.animateCameraSequence(lifecycleScope: LifecycleCoroutineScope, zoomList: Iterator<ZoomInfo>) {
	if (!zoomList.hasNext()) return
	val zoomInfo = zoomList.next()
	val cameraUpdate: CameraUpdate = when (zoomInfo) {
		is ZoomInfo.Point -> CameraUpdateFactory.newLatLngZoom(zoomInfo.target.latLng, zoomInfo.zoom)
		is ZoomInfo.Bounds -> CameraUpdateFactory.newLatLngBounds(
			LatLngBounds(zoomInfo.bounds.southwest.toHuaweiLatLng(), zoomInfo.bounds.northeast.toHuaweiLatLng()),
			160
		)
	}
	animateCamera(cameraUpdate, zoomInfo.duration, object : HuaweiMap.CancelableCallback {
		override fun onFinish() {
			// Launching in lifecycleScope means the pause and the next step are dropped if that
			// scope is cancelled first.
			lifecycleScope.launch {
				delay(500)
                animateCameraSequence(lifecycleScope, zoomList)
			}
		}

		override fun onCancel() {}
	})
}

/**
 * distanceTo needs Location objects, and the provider string here is only a label.
 */
private fun LatLng.toLocation(): Location {
    val loc = Location("no_provider")
    loc.latitude = latitude
    loc.longitude = longitude
    return loc
}
