/*
 * Exposes drink categories from configRepository to the UI and passes edits (delete, main drink,
 * order, visibility) back to it, each launched on viewModelScope so the work is cancelled with the
 * ViewModel. On creation it starts syncDefaultDrinks and calls restoreMainDrink for every
 * userState emission. visibleDrinkGroups is derived from drinkGroups, while selectedDrink is local
 * state set after a delay and reset by clearSelection.
 */
package app.lanrorel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import drinkmodels.CategoryEntry
import app.username.BeerSessionManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.config.LanroRelSyncer

/**
 * ViewModel for managing drinks, their order, visibility and selection.
 */
class DrinkOrderViewModel(
    val configRepository: LanroRelSyncer,
    private val userRepository: BeerSessionManager,
) :
    ViewModel() {

    val drinkGroups: Flow<List<CategoryEntry>> =
        configRepository.getCategoriesFlow()

    /**
     * Null means no drink is selected; it is public and mutable, so callers can also write it
     * directly.
     */
    val selectedDrink: MutableStateFlow<Drink?> = MutableStateFlow(null)

    init {
        viewModelScope.launch {
            configRepository.syncDefaultDrinks()
        }

        // Calls restoreMainDrink once per userState emission, one at a time, for as long as
        // viewModelScope lives.
        userRepository.userState.onEach {
            configRepository.restoreMainDrink(it)
        }
            .launchIn(viewModelScope)
    }

    // Groups with only their visible drinks; groups left empty are dropped.
    val visibleDrinkGroups: StateFlow<List<CategoryEntry>> =
        drinkGroups
            .map { groups ->
                groups.mapNotNull { group ->
                    val visibleDrinks = group.drinks.filter { drink -> drink.isVisible }
                    // Example: a group with drink A visible and drink B hidden becomes a copy
                    // holding only A, while a group whose drinks are all hidden is dropped.
                    if (visibleDrinks.isNotEmpty()) {
                        group.copy(drinks = visibleDrinks)
                    } else {
                        null
                    }
                }
            }.stateIn(viewModelScope, started = SharingStarted.WhileSubscribed(), initialValue = emptyList())

    fun clearSelection() {
        selectedDrink.value = null
    }

    /**
     * Each action returns the launched Job, so a caller can wait on or cancel the repository call.
     */
    fun deleteDrink(drink: Drink) = viewModelScope.launch {
        configRepository.deleteDrink(drink)
    }

    fun setMainDrink(drink: Drink) = viewModelScope.launch {
        configRepository.setMainDrink(drink)
    }

    fun selectDrink(drink: Drink) = viewModelScope.launch {
        // The selection is applied 500 ms later, so a later call overwrites an earlier one, and a
        // clearSelection made during the wait is undone when the delay ends.
        delay(500)
        selectedDrink.value = drink
    }

    fun saveDrinkOrder(newDrinkOrder: List<Drink>) = viewModelScope.launch {
        configRepository.updateDrinkOrder(newDrinkOrder)
    }

    fun setDrinkVisibility(drink: Drink, visible: Boolean) = viewModelScope.launch {
        configRepository.setDrinkVisibility(drink, visible)
    }
}
