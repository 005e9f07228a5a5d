package util.collections

/**
 * Adapts a sequence to Iterable; each iterator() asks the sequence anew.
 */
class SequenceIterable<out T>(val sequence: Sequence<T>) : Iterable<T> {
    override fun iterator(): Iterator<T> = sequence.iterator()
}
