package se.pelnoto.beer.common.button.config

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.analytics.CategoryPriorities

@Keep
@Entity(
    tableName = "DrinkCategoryEntity"
)
data class DrinkCategory (
    @PrimaryKey
    val category: Category,
    val priority: Int,
    val priorityOfMainDrink: Int
){
    /**
     * Rows store these entries by ordinal, so reordering or removing entries would remap saved
     * categories.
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
        /**
         * Kept so that ordinals already saved for it still resolve.
         */
        VETERANO_DEPRECATED;

        /**
         * The when is exhaustive, so a new entry also needs a CategoryPriorities value.
         */
        fun getCategoryPriority() = when (this) {
            Category.BEERS -> CategoryPriorities.BEERS
            Category.CIDERS -> CategoryPriorities.CIDERS
            Category.COCKTAILS -> CategoryPriorities.COCKTAILS
            Category.HARD -> CategoryPriorities.HARD
            Category.GROG -> CategoryPriorities.GROG
            Category.SHOTS -> CategoryPriorities.SHOTS
            Category.SPARKLING -> CategoryPriorities.SPARKLING
            Category.WINES -> CategoryPriorities.WINES
            Category.VETERANO_DEPRECATED -> CategoryPriorities.VETERANO_DEPRECATED
        }
    }
}
