/*
 * Pairs a history entry with its map position for location-based display.
 */
package app.history

import app.map.LatLngWrapper
import se.pelnoto.beer.app.history.History

data class HistoryWithLocation(val history: History, val latLngWrapper: LatLngWrapper)
