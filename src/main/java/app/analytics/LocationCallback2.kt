/*
 * Receives a new Location, an error message, or a resolvable location problem.
 */
package app.analytics

import android.location.Location

interface LocationCallback2 {
    fun onLocationChanged(location: Location)
    fun onError(errorMessage: String)
    fun onResolutionRequired(resolvable: ResolvableLocation)
}
