/*
 * Exposes the customizable drinks from the repository's category flow, grouped by category, and
 * tracks which drink the user picked. Categories are sorted by priority, flattened into drinks,
 * filtered to customizable ones and regrouped. That map feeds both the flat drink list and the
 * neighbor triple. The triple also waits on the category that selectDrink sets. saveDrink hands
 * creation to the repository.
 */
package app.createdrink

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.config.DrinkCategory
import se.pelnoto.beer.common.button.config.LanroRelSyncer
import app.username.BeerSessionManager

class CreateDrinkViewModel(
    private val lanroRelRepository: LanroRelSyncer,
    private val userRepository : BeerSessionManager
    ) :
  ViewModel() {
  private val categories = lanroRelRepository.getCategoriesFlow()

  private val selectedCategory = MutableStateFlow<DrinkCategory.Category?>(null)

  /**
   * Grouping is by each drink's own category, and groupBy keeps first-seen key order, so keys
   * follow the priority sort: with A priority 2 and B priority 1, B's key comes before A's.
   */
  val drinksByCategory = categories.map { list ->
    list.sortedBy { it.category.priority }
        .flatMap { category ->
          category.drinks
        }
        .filter { it.isCustomizable }
        .groupBy { it.category }
  }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyMap())

  val customizableDrinks = drinksByCategory.map { categories ->
    categories.flatMap { it.value }
  }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

  // Previous, selected and next category in display order
  val neighborCategories = combine(drinksByCategory, selectedCategory.filterNotNull()) { categories, category ->
    val list = categories.map { it.key }
    // Given keys [X, Y, Z], selecting Y yields (X, Y, Z); a category with no customizable drinks
    // gives -1 here, yielding (null, category, X).
    val index = list.indexOf(category)
    return@combine Triple(
        list.getOrNull(index - 1),
        category,
        list.getOrNull(index + 1),
    )
  }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), Triple(null, null, null))

  val selectedDrink = MutableStateFlow<Drink?>(null)

  suspend fun saveDrink(
      drink: Drink,
      targetCategory: DrinkCategory.Category,
      title: String
  ): Drink {
    return lanroRelRepository.createCustomDrink(drink,targetCategory,title)
  }

  fun selectDrink(drink: Drink) {
    selectedDrink.value = drink
    // Until this first runs, filterNotNull holds back the combine, so neighborCategories stays at
    // its all-null initial triple.
    selectedCategory.value = drink.category
  }
}
