/*
 * Contract for location sources: start and stop listener-driven updates, read a result Intent's
 * message, and fetch the last known location.
 */
package app.location

import android.content.Context
import android.content.Intent
import android.location.Location
import app.analytics.LocationCallback2

interface LocationProvider {
  fun start(context: Context?, listener: LocationCallback2)
  fun stop()
  fun extractMessage(data: Intent?): String
  suspend fun getLastKnownLocation(): Location?
}
