package app.random

import java.util.Random

/**
 * Provides the java.util.Random instance held by its storage.
 */
class StoredRandomProvider : c8.a_2() {
    val storage  = RandomStorage()

    /**
     * Returns the Random held by storage. This provider creates none itself.
     */
    override fun b(): Random {
        return storage.get()
    }

}
