/*
 * Iterates a backing array both ways, with bounds kept by PersistentListIterator. next reads then
 * advances, while previous steps back then reads.
 */
package app.collections

internal class ArrayPersistentListIterator<T>(
        private val buffer: Array<T>,
        index: Int,
        size: Int
) :
        PersistentListIterator<T>(index, size) {

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        return buffer[index].also { index = index + 1 }
    }

    override fun previous(): T {
        if (!hasPrevious()) throw NoSuchElementException()
        index = index - 1
        return buffer[index]
    }
}
