/*
 * Room row for one drink button, keyed by glass type and name; a blank name falls back to the
 * glass's localized name as the label.
 */
package se.pelnoto.beer.common.button.config

import android.content.Context
import androidx.annotation.Keep
import androidx.room.Entity
import se.pelnoto.beer.common.button.glasses.Glass

@Keep
@Entity(tableName = "DrinkEntity", primaryKeys = ["glassType", "name"])
data class Drink (
    val category: DrinkCategory.Category,
    val glassType: Glass.DrinkType,
    val priority: Int,
    val name: String = "",
    val isVisible: Boolean = true,
    val isHideable: Boolean,
    val isCustomizable: Boolean
) {
    /**
     * Lazy body values stay outside the data class equals and hashCode.
     */
    val isCustomized by lazy { name.isNotBlank() }
    val glass by lazy { Glass.fromType(glassType) }

    fun getDrinkLabel(context: Context): String = if (name.isBlank()) {
        glass.getLocalizedName(context)
    } else name

    /**
     * Matches on the primary key columns only, ignoring priority and visibility; null gives false.
     */
    fun isTheSameDrink(other: Drink?): Boolean {
        if (other == null) {
            return false
        }
        return glassType == other.glassType
            && name == other.name
    }
}
