/*
 * Exposes one iterator as a sequence; every iterator() returns it.
 */
package util.collections

internal class IteratorSequence<out T>(val iterator: Iterator<T>) : Sequence<T> {
    override fun iterator(): Iterator<T> = iterator
}
