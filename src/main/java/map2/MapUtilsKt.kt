package map2

import android.location.Location
import androidx.lifecycle.m_2
import app.map.LatLngWrapper
import app.map.ZoomInfo
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import q7.b_2
import q7.c_2

fun LatLng.distanceBetween(other: LatLng): Float {
  // Location.distanceTo returns meters.
  return this.toLocation().distanceTo(other.toLocation())
}

/**
 * Location needs a provider name. Only latitude and longitude are set, which is enough for
 * distanceTo.
 */
private fun LatLng.toLocation() = Location("no_provider").also {
  it.latitude = this.latitude
  it.longitude = this.longitude
}

fun LatLng.toLatLngPoint() = LatLngWrapper(latitude, longitude)

// Animates the camera through the steps one after another, waiting briefly after each finished step.
fun c_2.playZoomSteps(lifecycleScope: m_2, zoomList: Iterator<ZoomInfo>) {
  // The recursion ends once the iterator is exhausted.
  if (!zoomList.hasNext())
    return
  zoomList.next().let { zoomInfo ->
    val cameraUpdate = when (zoomInfo) {
      is ZoomInfo.Position -> b_2.b(zoomInfo.target.toGoogleLatLng(), zoomInfo.zoom)
      is ZoomInfo.Bounds -> b_2.a(zoomInfo.bounds, 160)
    }
    d(cameraUpdate, zoomInfo.durationMs, object : c_2.a_2 {
      // A cancelled step stops the sequence, and the remaining steps never play.
      override fun onCancel() {
      }

      override fun onFinish() {
        // The next step starts 500 ms after the previous one finishes. It runs in lifecycleScope,
        // so it stops with that lifecycle.
        lifecycleScope.launch {
          delay(500)
          playZoomSteps(lifecycleScope, zoomList)
        }
      }
    })
  }
}

/**
 * An empty sequence does nothing.
 */
fun c_2.playZoomSequence(lifecycleScope: m_2, vararg zoomSequence: ZoomInfo) {
  playZoomSteps(lifecycleScope, zoomSequence.iterator())
}
