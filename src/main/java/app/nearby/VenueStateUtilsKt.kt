/*
 * Reports whether a state blocks automatic venue updates.
 */
package app.nearby

fun VenueState.isSelectedOrLoading(): Boolean {
    return this is VenueState.SelectedState || this is VenueState.LoadingState
}
