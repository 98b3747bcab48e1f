/*
 * Keeps a list of up to five venues near the user's current location and a venue state derived
 * from that list. Whenever a new non-null location or a new venue list arrives, the combined flow
 * rebuilds the list and may change the state. A manual selection or search sets lastLocation and
 * the state, and an automatic update only overrides them once the user has moved more than 50 m.
 * Every near or selected state also sends an analytics event with that state's venue.
 */
package app.nearby

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsEvents
import app.username.BeerSessionManager
import se.pelnoto.beer.R
import se.pelnoto.beer.app.venues.Venue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class NearbyVenuesViewModel(
    application: Application,
    private val venuesRepository: VenueRepository,
    private val userRepository: BeerSessionManager,
    private val firebaseLog: AnalyticsEvents
) : AndroidViewModel(application) {

    /**
     * Ranks venues by their distance in metres from the given location, nearest first.
     */
    private class DistanceComparator(private val location: Location) : Comparator<Venue> {

        override fun compare(a: Venue, b: Venue): Int {
            return compareValues(
                a.getLocation().distanceTo(location),
                b.getLocation().distanceTo(location)
            )
        }
    }

    val state: MutableStateFlow<VenueState> = MutableStateFlow(VenueState.EmptyState())
    val venues: MutableStateFlow<List<NearbyVenue>> = MutableStateFlow(emptyList())

    // Emits the venue of near and selected states, skipping all other states
    private class CurrentVenueFlow(private val source: Flow<VenueState>) : Flow<NearbyVenue> {

        override suspend fun collect(collector: FlowCollector<NearbyVenue>) {
            source.collect(CurrentVenueCollector(collector))
        }
    }

    private class CurrentVenueCollector(
        private val collector: FlowCollector<NearbyVenue>
    ) : FlowCollector<VenueState> {

        override suspend fun emit(value: VenueState) {
            when {
                value is VenueState.NearState -> collector.emit(value.venue)
                value is VenueState.SelectedState -> collector.emit(value.venue)
            }
        }
    }

    private var lastLocation: Location? = null

    init {
        // Nothing runs until the first non-null location and at least one venue list have arrived;
        // after that, each new value from either source reruns the block.
        userRepository.locationState
            .filterNotNull()
            .combine(venuesRepository.venues) { location, venues ->
                val breaksCurrentSelection = lastLocation?.let {
                    val distance = location.distanceTo(it)
                    state.value.isSelectedOrLoading() && distance > 50
                } == true

                val currentState = if (breaksCurrentSelection) {
                    VenueState.EmptyState()
                } else {
                    state.value
                }

                updateVenueState(currentState, location, venues)
            }
            .launchIn(viewModelScope)

        // The flag is true when the state read at logging time is a near state rather than a
        // manual selection.
        CurrentVenueFlow(state)
            .onEach {
                firebaseLog.logVenueSelected(
                    app.analytics.Venue2(it.venue.id, it.venue.name),
                    state.value is VenueState.NearState
                )
            }
            .launchIn(viewModelScope)
    }

    fun refreshVenues() = viewModelScope.launch {
        venuesRepository.syncVenues()
    }

    /**
     * Loading blocks automatic state changes until a later location is more than 50 m from the one
     * recorded here.
     */
    fun searchNearby() {
        val location = userRepository.locationState.value ?: return
        lastLocation = location
        state.value = VenueState.LoadingState()
    }

    fun selectVenue(venue: NearbyVenue) {
        val location = userRepository.locationState.value ?: return
        lastLocation = location
        state.value = VenueState.SelectedState(venue)
    }

    private fun updateVenueState(
        currentState: VenueState,
        location: Location,
        venues: List<Venue>
    ) {
        // For example, venues at 600, 10 and 300 m sort to 10, 300, 600 and leave 10 and 300; the
        // list is capped at five.
        val closestVenues = venues.sortedWith(DistanceComparator(location))
            .filter { it.getLocation().distanceTo(location) < 500 }
            .take(5)
            .map {
                val distance = location.distanceTo(it.getLocation())
                val logo = if (it.logo.isNotEmpty()) {
                    it.logo
                } else {
                    // Venues with an empty logo get a bundled drawable.
                    R.drawable.ic_face_white_24dp
                }
                NearbyVenue(it, distance, logo)
            }

        this.venues.value = closestVenues


        // do not change state automatically when user has manually selected a venue
        if (!currentState.isSelectedOrLoading()) {
            // Only this automatic path and the manual actions move lastLocation, so the 50 m check
            // measures from the most recent of these.
            lastLocation = location

            val nearestVenue = closestVenues.firstOrNull()
            this.state.value = if (nearestVenue == null) {
                VenueState.EmptyState()
            } else when {
                // The near state has hysteresis: it is entered below 20 m and kept below 30 m, so
                // a venue at 25 m keeps an existing near state but otherwise gives FarState.
                currentState is VenueState.NearState && nearestVenue.distance < 30 -> {
                    currentState
                }
                nearestVenue.distance < 20 -> {
                    VenueState.NearState(nearestVenue)
                }
                else -> {
                    VenueState.FarState()
                }
            }
        }
    }
}
