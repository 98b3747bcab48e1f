/*
 * Maps Glass.DrinkType to its integer server constant and back through DrinkType.lookup, passing
 * null through.
 */
package app.converters

import se.pelnoto.beer.common.button.glasses.Glass

object DrinkTypeConverter {
    @JvmStatic
    fun toCode(status: Glass.DrinkType?): Int? {
        return status?.serverConstant
    }

    @JvmStatic
    fun fromCode(status: Int?): Glass.DrinkType? {
        return status?.let { Glass.DrinkType.lookup(it) }
    }
}
