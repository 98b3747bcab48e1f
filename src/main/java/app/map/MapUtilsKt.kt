/*
 * Map helpers that launch a shared-flow emission in a coroutine scope without suspending the
 * caller, and that shift a LatLng by metres north and east on a spherical-earth approximation.
 */
package app.map

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.math.cos

/**
 * The caller gets a Job back and can wait on it or cancel it while emit suspends for slow
 * collectors.
 */
private fun <T> launchEmit(
    flow: MutableSharedFlow<T>,
    scope: CoroutineScope,
    value: T,
): Job =
    scope.launch {
        flow.emit(value)
    }

fun <T> emitInScope(
    flow: MutableSharedFlow<T>,
    scope: CoroutineScope,
    value: T,
): Job = launchEmit(flow, scope, value)

// 6366198.0 is the number of meters per radian of arc on the earth's surface.
private fun metersToLatDegrees(meterToNorth: Double) =
    Math.toDegrees(meterToNorth / 6366198.0)

/**
 * A degree of longitude shrinks with cos(latitude), so 1000 m east is about 0.009° at the equator
 * but about 0.018° at latitude 60.
 */
private fun metersToLngDegrees(
    meterToEast: Double,
    latitude: Double,
) = Math.toDegrees(meterToEast / (cos(Math.toRadians(latitude)) * 6366198.0))

private fun offsetLatLngByMeters(
    startLL: LatLng,
    toNorth: Double,
    toEast: Double,
): LatLng {
    val lngOffset: Double = metersToLngDegrees(toEast, startLL.latitude)
    val latOffset: Double = metersToLatDegrees(toNorth)
    return LatLng(startLL.latitude + latOffset, startLL.longitude + lngOffset)
}

fun offsetLatLng(
    latLng: LatLng,
    toNorth: Double,
    toEast: Double,
) = offsetLatLngByMeters(latLng, toNorth, toEast)
