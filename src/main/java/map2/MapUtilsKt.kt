/*
 * Map helpers: straight-line distance between two LatLng points through android Location,
 * conversion to the app's LatLngWrapper, and camera moves played as a sequence. Each zoom step
 * starts only after the previous one finishes and a half-second pause has passed, with that wait
 * run in the lifecycle scope.
 */
package map2

import android.location.Location
import androidx.lifecycle.LifecycleCoroutineScope
import app.map.LatLngWrapper
import app.map.ZoomInfo
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

fun LatLng.distanceBetween(other: LatLng): Float {
  return this.toLocation().distanceTo(other.toLocation())
}

/**
 * Location needs a provider name; the string is only a label, and only latitude and longitude are
 * set.
 */
private fun LatLng.toLocation() = Location("no_provider").also {
  it.latitude = this.latitude
  it.longitude = this.longitude
}

fun LatLng.toLatLngPoint() = LatLngWrapper(latitude, longitude)

// Animates the camera through the steps one after another, waiting briefly after each finished step.
fun GoogleMap.playZoomSteps(lifecycleScope: LifecycleCoroutineScope, zoomList: Iterator<ZoomInfo>) {
  // Ends the recursion once the iterator is used up.
  if (!zoomList.hasNext())
    return
  zoomList.next().let { zoomInfo ->
    val cameraUpdate = when (zoomInfo) {
      is ZoomInfo.Point -> CameraUpdateFactory.newLatLngZoom(zoomInfo.target.toGoogleLatLng(), zoomInfo.zoom)
      is ZoomInfo.Bounds -> CameraUpdateFactory.newLatLngBounds(zoomInfo.bounds, 160)
    }
    // A cancelled animation stops the whole sequence, because onCancel does not advance the
    // iterator.
    animateCamera(cameraUpdate, zoomInfo.duration, object : GoogleMap.CancelableCallback {
      override fun onCancel() {
      }

      override fun onFinish() {
        // If this scope is already cancelled, the launched step never runs and the rest of the
        // sequence is dropped.
        lifecycleScope.launch {
          delay(500)
          playZoomSteps(lifecycleScope, zoomList)
        }
      }
    })
  }
}

fun GoogleMap.playZoomSequence(lifecycleScope: LifecycleCoroutineScope, vararg zoomSequence: ZoomInfo) {
  playZoomSteps(lifecycleScope, zoomSequence.iterator())
}
