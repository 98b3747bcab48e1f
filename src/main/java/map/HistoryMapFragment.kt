/*
 * Shows the history events on a Huawei map and flies to one chosen event. Once the map is ready,
 * each list from the view model's mapPoints replaces every marker. The first list that holds the
 * target id also moves the camera. The focused flag then stops later lists from moving it again
 * for as long as this fragment instance lives.
 */
package map

import android.os.Bundle
import android.view.View
import app.history.HistoryViewModel
import app.map.ZoomInfo
import app.map2.animateCameraSequence
import app.util.viewLifecycleScope
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.SupportMapFragment
import com.huawei.hms.maps.model.BitmapDescriptorFactory
import com.huawei.hms.maps.model.Marker
import com.huawei.hms.maps.model.MarkerOptions
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import se.pelnoto.beer.common.button.glasses.Glass

/**
 * HMS map of the history events that have a location, one glass marker each; the camera goes to
 * the event the history list was tapped on, once, when it is first among the points.
 */
class HistoryMapFragment : SupportMapFragment(), OnMapReadyCallback {

    private val viewModel: HistoryViewModel by activityViewModel()
    /**
     * Kept so that each new list of points can remove the markers of the previous one before
     * adding its own.
     */
    private val markers = mutableListOf<Marker>()
    private var focused = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map comes back through onMapReady, where the collection of points starts.
        getMapAsync(this)
    }

    override fun onMapReady(map: HuaweiMap) {
        // Without arguments the target is 0, which then matches only an event whose id is 0.
        val targetId = arguments?.getInt(KEY_TARGET, 0) ?: 0
        // Collected in the view's lifecycle scope, so the collection ends when the view is
        // destroyed.
        viewModel.mapPoints.onEach { points ->
            markers.forEach { it.remove() }
            markers.clear()
            points.forEach { point ->
                val icon = Glass.fromType(point.history.lastGlassType).getIconRes(false)
                markers.add(
                    map.addMarker(
                        MarkerOptions()
                            .position(point.latLngWrapper.latLng)
                            .icon(BitmapDescriptorFactory.fromResource(icon))
                    )
                )
            }
            val target = points.firstOrNull { it.history.id == targetId }
            if (!focused && target != null) {
                focused = true
                map.animateCameraSequence(
                    viewLifecycleScope,
                    listOf<ZoomInfo>(ZoomInfo.Point(15f, 300, target.latLngWrapper)).iterator()
                )
            }
        }.launchIn(viewLifecycleScope)
    }

    companion object {
        private const val KEY_TARGET = "target_id"

        /**
         * The target id goes into the arguments, which the fragment keeps when it is recreated.
         */
        fun newInstance(targetId: Int) = HistoryMapFragment().apply {
            arguments = Bundle().apply { putInt(KEY_TARGET, targetId) }
        }
    }
}
