/*
 * Contract for a map presenter exposing a Koin scope, with release optional.
 */
package presenters

import org.koin.core.scope.Scope

interface MapPresenter {

	val mapView: Scope

	fun release() {}
}
