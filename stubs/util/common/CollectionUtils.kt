package util.common

/**
 * Stand-in for a Kotlin standard library internal: map sizing, as the standard library does it.
 */
object CollectionUtils {
    private const val INT_MAX_POWER_OF_TWO: Int = 1 shl (Int.SIZE_BITS - 2)

    /**
     * The initial capacity a hash map needs to hold [expectedSize] entries without rehashing at
     * the default load factor of 0.75.
     */
    fun expandCapacity(expectedSize: Int): Int = when {
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        expectedSize < INT_MAX_POWER_OF_TWO -> ((expectedSize / 0.75F) + 1.0F).toInt()
        else -> Int.MAX_VALUE
    }
}
