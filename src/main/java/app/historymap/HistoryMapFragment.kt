/*
 * Shows history events as glass markers on a map. Once the map is ready, it collects the points of
 * the activity-scoped HistoryViewModel and redraws every marker on each emission. The first time
 * the event whose id came in the arguments from newInstance is among the points, it plays a zoom
 * onto that event.
 */
package app.historymap

import android.os.Bundle
import android.view.View
import app.history.HistoryViewModel
import app.map.ZoomInfo
import app.util.viewLifecycleScope
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import map2.playZoomSequence
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import se.pelnoto.beer.common.button.glasses.Glass

/**
 * GMS map of the history events that have a location, one glass marker each; the camera goes to
 * the event the history list was tapped on, once, when it is first among the points.
 */
class HistoryMapFragment : SupportMapFragment(), OnMapReadyCallback {

    private val viewModel: HistoryViewModel by activityViewModel()
    private val markers = mutableListOf<Marker>()
    private var focused = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All drawing waits until the map arrives in onMapReady.
        getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        // Missing arguments give 0, so the camera moves only if some point's history id is 0.
        val targetId = arguments?.getInt(KEY_TARGET, 0) ?: 0
        viewModel.mapPoints.onEach { points ->
            markers.forEach { it.remove() }
            markers.clear()
            points.forEach { point ->
                val icon = Glass.fromType(point.history.lastGlassType).getDefaultBitmap(requireContext())
                map.addMarker(
                    MarkerOptions()
                        .position(point.latLngWrapper.toGoogleLatLng())
                        .icon(BitmapDescriptorFactory.fromBitmap(icon))
                )?.let { markers.add(it) }
            }
            val target = points.firstOrNull { it.history.id == targetId }
            // focused stops later emissions from moving the camera again; it lasts only as long as
            // this fragment instance.
            if (!focused && target != null) {
                focused = true
                // Animates to zoom 15 over 300 ms on the view's scope, so the animation stops with
                // the view.
                map.playZoomSequence(viewLifecycleScope, ZoomInfo.Point(15f, 300, target.latLngWrapper))
            }
        }.launchIn(viewLifecycleScope)
    }

    companion object {
        private const val KEY_TARGET = "target_id"

        fun newInstance(targetId: Int) = HistoryMapFragment().apply {
            arguments = Bundle().apply { putInt(KEY_TARGET, targetId) }
        }
    }
}
