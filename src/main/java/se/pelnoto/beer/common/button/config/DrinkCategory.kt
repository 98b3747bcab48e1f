/*
 * Room row holding each category's sort priority and the priority of its main drink, with the
 * category enum as primary key.
 */
package se.pelnoto.beer.common.button.config

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import se.pelnoto.beer.R

@Keep
@Entity(
    tableName = "DrinkCategoryEntity"
)
/**
 * priorityOfMainDrink is changed in place by LanroRelDao.updateCategoryPriority without touching
 * priority.
 */
data class DrinkCategory (
    @PrimaryKey
    val category: Category,
    val priority: Int,
    val priorityOfMainDrink: Int
){
    /**
     * CategoryOrdinals stores these by ordinal, so reordering entries or inserting one before the
     * end would remap rows already saved.
     */
    enum class Category {
        BEERS,
        WINES,
        SPARKLING,
        GROG,
        HARD,
        COCKTAILS,
        SHOTS,
        CIDERS,
        VETERANO_DEPRECATED;

        /**
         * The when is exhaustive, so a new entry also needs a title string.
         */
        fun getTitleRes() = when (this) {
            Category.BEERS -> R.string.category_beers
            Category.CIDERS -> R.string.category_ciders
            Category.COCKTAILS -> R.string.category_cocktails
            Category.HARD -> R.string.category_hard
            Category.GROG -> R.string.category_grog
            Category.SHOTS -> R.string.category_shots
            Category.SPARKLING -> R.string.category_sparkling
            Category.WINES -> R.string.category_wines
            Category.VETERANO_DEPRECATED -> R.string.category_veterano_deprecated
        }
    }
}
