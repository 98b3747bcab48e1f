/*
 * Keeps a local store of drink categories and drinks in step with the catalog from buildCatalog,
 * and applies user edits to that store through lanroRelDao. syncDefaultDrinks runs four passes,
 * each re-reading the store: drop categories absent from the catalog, drop non-customized drinks
 * whose glass type is not a default of their category, add missing categories with their drinks,
 * then add default drinks still missing. The other methods create, delete, reorder and show or
 * hide drinks and set a category's main drink, reporting some changes to analytics.
 */
package se.pelnoto.beer.common.button.config

import app.analytics.AnalyticsEvents
import android.content.Context
import app.converters.Logger
import lanrorel.LanroRelUtils
import app.user.User

class LanroRelSyncer(
    private val context: Context,
    private val lanroRelDao: LanroRelDao,
    private val firebaseLog: AnalyticsEvents
) {

    /**
     * Obtained once at construction; getCategoriesFlow always returns this same object.
     */
    private val categoriesFlow = lanroRelDao.observeAllDrinks()

    suspend fun syncDefaultDrinks() {
        val defaultConfig = buildCatalog()
        val defaultCategories = defaultConfig.map { it.category }

        // Stored categories that no longer appear in the default catalog are passed to
        // deleteCategories.
        lanroRelDao.getAllDrinks().filter { catEntry ->
            !defaultCategories.contains(catEntry.category.category)
        }.map { catEntry ->
            Logger.s(this, "Deleting: ${catEntry.category.category}")
            catEntry.category
        }.also { categoriesToDelete ->
            lanroRelDao.deleteCategories(categoriesToDelete)
        }

        // Maps each catalog category to its default glass types; if the catalog repeated a
        // category, toMap would keep the last one.
        val defaultDrinksByCategory = defaultConfig.map { categoryConfig ->
            categoryConfig.category to categoryConfig.defaultDrinks.map { safeDrink ->
                safeDrink.glassType
            }
        }.toMap()

        // A drink whose category is not in the catalog yields null here and falls to false, so
        // this pass only removes drinks from catalog categories that lack their glass type.
        lanroRelDao.getAllDrinks()
            .flatMap { catEntry ->
                catEntry.drinks
            }
            .filter { drink ->
                !drink.isCustomized
            }
            .filter { drink ->
                defaultDrinksByCategory[drink.category]?.contains(drink.glassType)?.let { isDefaultDrink ->
                    if (!isDefaultDrink) {
                        Logger.s(this, "Deleting: $drink")
                    }
                    !isDefaultDrink
                } ?: false
            }
            .also { drinksToDelete ->
                lanroRelDao.deleteDrinks(drinksToDelete)
            }

        // Read again so the deletions above are reflected.
        val allEntries = lanroRelDao.getAllDrinks()
        // New categories are numbered after the current highest priority: with an existing maximum
        // of 3, two new categories get 4 and 5; an empty store starts from 0, so the first gets 1.
        var maxPriority = (allEntries.map { it.category }.maxOfOrNull { it.priority } ?: 0)

        // Insert default categories and drinks if they do not already exist
        val existingCategories = allEntries.map { it.category.category }
        val defaultDrinkCats = defaultConfig.filter { categoryConfig ->
            !existingCategories.contains(categoryConfig.category)
        }
        defaultDrinkCats.forEach { categoryConfig ->
            Logger.s(this, "Inserting default category: ${categoryConfig.category}")
            val newDrinks = categoryConfig.defaultDrinks.mapIndexed { index, safeDrink ->
                Logger.s(this, "Inserting default drink: $safeDrink")
                // Drink priority is its catalog index, so the first default drink gets 0;
                // isCustomizable is taken from isPremium.
                Drink(category = categoryConfig.category, glassType = safeDrink.glassType, priority = index, isVisible = safeDrink.isVisible, isHideable = true, isCustomizable = safeDrink.isPremium)
            }
            maxPriority += 1
            // The category's main drink priority is that of its first default drink.
            val newCategory = DrinkCategory(category = categoryConfig.category, priority = maxPriority, priorityOfMainDrink = newDrinks.first().priority)
            lanroRelDao.replaceAll(drinkCategories = listOf(newCategory), drinks = newDrinks)
        }

        // Insert missing drinks if they do not already exist
        var allDrinks = lanroRelDao.getAllDrinks()
        defaultConfig.forEach { categoryConfig ->
            categoryConfig.defaultDrinks.forEach { safeDrink ->
                val drinkExists = LanroRelUtils.findCategoryEntry(allDrinks, safeDrink.glassType, "")
                if (drinkExists == null) {
                    // Priority is one above the highest in the category: priorities 0 to 2 give 3,
                    // and a category with no drinks gives 1.
                    val newDrink = Drink(category = categoryConfig.category, glassType = safeDrink.glassType, priority = (allDrinks.firstOrNull{ it.category.category == categoryConfig.category }?.drinks?.maxOfOrNull {it.priority} ?: 0) + 1, isVisible = safeDrink.isVisible, isHideable = true, isCustomizable = safeDrink.isPremium)
                    Logger.s(this, "Inserting missing drink: $newDrink")
                    lanroRelDao.insertDrinks(listOf(newDrink))
                    // Reload so the next priority sees the drink just inserted
                    allDrinks = lanroRelDao.getAllDrinks()
                }
            }
        }
    }

    suspend fun createCustomDrink(baseDrink: Drink, targetCategory: DrinkCategory.Category, customDrinkName: String): Drink {
        // The new drink starts hidden and not customizable; its priority is set by the renumbering
        // below.
        val newDrink = Drink(category = targetCategory, glassType = baseDrink.glassType, priority = 0, name = customDrinkName, isVisible = false, isHideable = true, isCustomizable = false)
        // The new drink goes first, then the category's drinks in ascending priority, all
        // renumbered from 0: existing priorities 2 and 5 become 1 and 2 after the new drink's 0.
        val drinksPriorities = buildList {
            add(newDrink)
            addAll(lanroRelDao.getCategoryDrinks(newDrink.category).drinks.sortedWith(PriorityComparator()))
        }.mapIndexed { index, drink ->
            drink.copy(priority = index)
        }
        // Writes the new drink together with every renumbered existing drink of the category.
        lanroRelDao.insertDrinks(drinks = drinksPriorities)
        Logger.t("new drink created: $newDrink")
        firebaseLog.logDrinkCreated(newDrink)
        return newDrink
    }

    suspend fun deleteDrink(drink: Drink) {
        Logger.t("drink deleted: $drink")
        lanroRelDao.deleteDrinks(listOf(drink))
    }

    fun getCategoriesFlow() = categoriesFlow

    suspend fun setMainDrink(drink: Drink) {
        // Records this drink's priority as the main drink of its category.
        lanroRelDao.updateCategoryPriority(drink.category, drink.priority)
    }

    /**
     * Orders drinks by ascending priority; createCustomDrink uses it for sorting.
     */
    class PriorityComparator : Comparator<Drink> {
        override fun compare(o1: Drink, o2: Drink): Int {
            return o1.priority.compareTo(o2.priority)
        }
    }

    /**
     * Does nothing unless a user is given and isDrinkEndPending is true. When no stored drink
     * matches both the user's last glass type and custom drink name, the category entry found for
     * them is searched for a visible match, and its priority becomes that category's main drink.
     */
    suspend fun restoreMainDrink(user: User?) {
        if (user != null) {
            if (user.isDrinkEndPending()) {
                user.lastGlassType.also { lastGlassType ->
                    user.customDrink.also { lastName ->
                        lanroRelDao.getAllDrinks().also { drinksByCategory ->
                            LanroRelUtils.flattenDrinks(drinksByCategory).filter { drink ->
                                drink.glassType == lastGlassType && drink.name == lastName
                            }.also { result ->
                                if (result.isEmpty()) {
                                    Logger.s(this, "[$lastGlassType] was not found among main drinks")
                                    LanroRelUtils.findCategoryEntry(drinksByCategory, lastGlassType, lastName)?.also { catEntry ->
                                        catEntry.drinks.filter { it.isVisible }.firstOrNull { it.glassType == lastGlassType && it.name == lastName }?.also { drink ->
                                            Logger.s(this, "Main drink for ${catEntry.category.category} -> $lastGlassType, $lastName")
                                            lanroRelDao.updateCategoryPriority(catEntry.category.category, drink.priority)
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    suspend fun updateDrinkOrder(newDrinkOrder: List<Drink>) {
        // Priorities follow list order, so the first drink gets 0 and the last gets size minus
        // one.
        val updatedDrinks = newDrinkOrder.mapIndexed { index, drink ->
            drink.copy(priority = index)
        }

        Logger.t("drink priority updated")
        lanroRelDao.insertDrinks(updatedDrinks)
        firebaseLog.logDrinkOrderChanged()
    }

    suspend fun setDrinkVisibility(drink: Drink, isVisible: Boolean) {
        // The result from insertDrink is logged as the rows updated; logDrinkHidden is sent
        // whether isVisible is true or false.
        lanroRelDao.insertDrink(drink = drink, isVisible = isVisible).also { result ->
            Logger.t("visibility updated for $drink - rows updated: $result")
        }
        firebaseLog.logDrinkHidden(drink)
    }
}
