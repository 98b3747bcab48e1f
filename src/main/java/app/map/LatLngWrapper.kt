package app.map

import com.google.android.gms.maps.model.LatLng as GoogleLatLng
import com.huawei.hms.maps.model.LatLng

/** A map position that both map flavours (Huawei `latLng`, Google `toGoogleLatLng()`) and the entities share. */
data class LatLngWrapper(val latitude: Double, val longitude: Double) {
    val latLng: LatLng
        get() = LatLng(latitude, longitude)

    fun toGoogleLatLng() = GoogleLatLng(latitude, longitude)
}
