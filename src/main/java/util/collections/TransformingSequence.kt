/*
 * Lazily maps a sequence: each iterator wraps a fresh source iterator and applies transform on
 * every next().
 */
package util.collections

internal class TransformingSequence<T, R> constructor (val source: Sequence<T>, val transform: (T) -> R) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = source.iterator()
        override fun hasNext() = iterator.hasNext()
        override fun next(): R = transform(iterator.next())
    }
}
