package app.random

import java.util.Random

/**
 * Provides the java.util.Random instance held by its storage.
 */
class StoredRandomProvider {
    val storage = object : ThreadLocal<Random>() { override fun initialValue() = Random() }

    /**
     * Returns the Random held by storage. This provider creates none itself.
     */
    fun getImpl(): Random {
        return storage.get()
    }

}
