package presenters

import hj.a_2

/**
 * release does nothing by default; override it only when there is something to free.
 */
interface MapPresenter {

	val mapView: a_2

	fun release() {}
}
