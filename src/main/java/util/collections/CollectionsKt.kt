package util.collections

import util.common.CollectionUtils
import java.util.NoSuchElementException

fun <T> arrayAsList(os: Array<T>): List<T> {
    return os.asList()
}

fun <T> Iterator<T>.asSequence(): Sequence<T> {
    // constrainOnce is needed because the wrapped iterator cannot restart; iterating a second time
    // throws IllegalStateException.
    return IteratorSequence(this).constrainOnce()
}

/**
 * Returns the specified default value [defaultValue] if this[Iterable] is not a [Collection].
 *
 * Otherwise returns the size of this [Collection].
 *
 */
fun Iterable<*>.collectionSizeOrDefault(defaultValue: Int): Int = when (this) {
    is Collection<*> -> this.size
    else -> defaultValue
}

fun <T> Array<out T>.copyInto(
    destination: Array<T>,
    destinationOffset: Int = 0,
    startIndex: Int = 0,
    endIndex: Int = size
): Array<out T> {
    // This copies endIndex - startIndex elements. For example, startIndex 2 and endIndex 5 fill
    // destination[offset..offset+2]. Out-of-range bounds throw IndexOutOfBoundsException, and the
    // destination is returned, not this array.
    System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
    return destination
}

internal fun <T : Any> Array<T?>.filterNotNull(): List<T> {
    val destination = ArrayList<T>()
    // Nulls are dropped and the remaining order is kept; an all-null array yields an empty list.
    for (element in this) if (element != null) destination.add(element)
    return destination
}

/**
 * Returns a new map containing all key-value pairs from the given [pairs], or an empty map if there are none.
 *
 * The returned map preserves the entry iteration order of the original array.
 * If an entry with the same key is present more than once, the latest value overwrites the former ones.
 *
 */
internal fun <K, V> mapOfPairs(vararg pairs: Pair<K, V>): Map<K, V> {
    return if (pairs.size > 0) {
        LinkedHashMap<K, V>(CollectionUtils.expandCapacity(pairs.size)).also { it.mapPutPairs(pairs) }
    } else {
        emptyMap()
    }
}
/**
 * Puts all pairs from the [pairs] array into the current map.
 *
 * If a new pair has a key that is already present in this map, the old value associated with that key is replaced with the new value.
 *
 */
internal fun <K, V> MutableMap<K, V>.mapPutPairs(pairs: Array<out Pair<K, V>>) {
    for((k, v) in pairs) {
        put(k, v)
    }
}

internal fun CharArray.singleChar(): Char = when (size) {
    0 -> throw NoSuchElementException("Array is empty.")
    1 -> this[0]
    else -> throw IllegalArgumentException("Array has more than one element.")
}

/**
 * Appends all elements to the given [destination] collection.
 */
fun <T, C : MutableCollection<in T>> Array<out T>.toCollection(destination: C): C {
    for (item in this) destination.add(item)
    return destination
}

internal fun <K, V> Iterable<Pair<K, V>>.pairsToMap(): Map<K, V> {
    // An Iterable that is not a Collection has no size, so its pairs are put in one by one.
    if (this !is Collection<*>) return putPairsInto(LinkedHashMap<K, V>())
    val size = (this as Collection<*>).size
    return when (size) {
        0 -> emptyMap<K, V>()
        1 -> mapOf(first())
        else -> putPairsInto(LinkedHashMap<K, V>(CollectionUtils.expandCapacity(size)))
    }
}

/**
 * Returns a new MutableMap containing all key-value pairs from the original map.
 *
 * The returned map preserves the entry iteration order of the original map.
 *
 */
internal fun <K, V> Map<out K, V>.toMutableMap(): MutableMap<K, V> {
    return LinkedHashMap(this)
}

/**
 * Puts all pairs of this iterable into the given [destination] map.
 *
 * @return the destination map.
 */
internal fun <K, V> Iterable<Pair<K, V>>.putPairsInto(destination: MutableMap<K, V>): MutableMap<K, V> {
    for ((k, v) in this) {
        destination.put(k, v)
    }
    return destination
}
