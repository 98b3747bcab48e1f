/*
 * Models each row of the drink list as one of four item kinds, and each kind carries a ViewType so
 * the list can pick a layout per row. Equality and hash codes are written by hand. Headers compare
 * by resource id, category and create-new rows by their category, and drink rows by the drink's
 * own sameness check, so a list can tell when two rows stand for the same entry.
 */
package app.lanrorel

import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.config.DrinkCategory

/**
 * viewType is fixed by each subclass through this constructor, so callers can read it without type
 * checks.
 */
sealed class DrinkListItem(val viewType: ViewType) {

    class HeaderItem(private val headerRes: Int) : DrinkListItem(ViewType.HEADER) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HeaderItem) return false
            return headerRes == other.headerRes
        }

        override fun hashCode(): Int {
            return headerRes.hashCode()
        }

        override fun toString(): String {
            return "HeaderViewItem(headerRes=$headerRes)"
        }

    }

    class CategoryItem(val category: DrinkCategory) : DrinkListItem(ViewType.CATEGORY) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CategoryItem) return false

            if (category != other.category) return false

            return true
        }

        override fun hashCode(): Int {
            return category.hashCode()
        }

        override fun toString(): String {
            return "CategoryViewItem(category=$category)"
        }
    }

    /**
     * Shares its equality rule with CategoryItem, but a CreateNewItem never equals a CategoryItem
     * of the same category because the class check comes first.
     */
    class CreateNewItem(val category: DrinkCategory) : DrinkListItem(ViewType.CREATE_NEW) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CreateNewItem) return false

            if (category != other.category) return false

            return true
        }

        override fun hashCode(): Int {
            return category.hashCode()
        }

        override fun toString(): String {
            return "CreateNewViewItem(category=$category)"
        }
    }

    /**
     * Unlike the other kinds, a DrinkItem also compares against a bare Drink, since equals unwraps
     * either form before calling isTheSameDrink; any other object is passed on as null.
     */
    class DrinkItem(val drink: Drink) : DrinkListItem(ViewType.DRINK) {
        override fun equals(other: Any?): Boolean {
            val otherDrink = if (other is DrinkItem) other.drink else other as? Drink
            return drink.isTheSameDrink(otherDrink)
        }

        /**
         * Mixes glass type and name, so hashes of 2 and 5 give 31 * 2 + 5 = 67.
         */
        override fun hashCode(): Int {
            var result = drink.glassType.hashCode()
            result = 31 * result + drink.name.hashCode()
            return result
        }

        override fun toString(): String {
            return "DrinkViewItem(drink=$drink)"
        }
    }

    enum class ViewType {
        HEADER, CATEGORY, DRINK, CREATE_NEW
    }
}
