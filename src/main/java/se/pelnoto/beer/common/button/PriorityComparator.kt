/*
 * Orders drinks by ascending priority, so lower priority values sort first.
 */
package se.pelnoto.beer.common.button

import se.pelnoto.beer.common.button.config.Drink

class PriorityComparator : Comparator<Drink> {
    override fun compare(a: Drink, b: Drink): Int = compareValues(a.priority, b.priority)
}
