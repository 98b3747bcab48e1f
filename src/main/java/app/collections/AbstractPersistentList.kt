/*
 * Shared base for persistent lists that builds iteration, membership and bulk operations on
 * indexOf, listIterator(index), removeAt, builder and the predicate removeAll. Subclasses supply
 * those primitives. Change-style calls return a list instead of altering this one.
 */
package app.collections

import immutable.PersistentList
import immutable.PersistentSubList

internal abstract class AbstractPersistentList<E> :
        AbstractList<E>(),
        PersistentList<E> {

    override fun iterator(): Iterator<E> = listIterator()

    override fun listIterator(): ListIterator<E> = listIterator(0)

    override fun contains(element: @UnsafeVariance E): Boolean = indexOf(element) != -1

    /**
     * Stops at the first missing element. An empty collection yields true.
     */
    override fun containsAll(elements: Collection<E>): Boolean {
        for (element in elements) {
            if (!contains(element)) return false
        }
        return true
    }

    override fun addAll(elements: Collection<E>): PersistentList<E> {
        // The elements are added to a builder, and one build produces the result.
        return builder().apply { addAll(elements) }.build()
    }

    override fun remove(element: E): PersistentList<E> {
        val index = indexOf(element)
        // Only the first occurrence is removed. An absent element returns this same instance.
        return if (index != -1) removeAt(index) else this
    }

    override fun removeAll(elements: Collection<E>): PersistentList<E> {
        return removeAll { elements.contains(it) }
    }

    override fun subList(fromIndex: Int, toIndex: Int): PersistentSubList<E> {
        // Picks the PersistentList implementation over AbstractList's so the result is a
        // PersistentSubList.
        return super<PersistentList>.subList(fromIndex, toIndex)
    }
}
