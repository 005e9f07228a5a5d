/*
 * Returns the calling thread's ThreadLocalRandom, typed as java.util.Random.
 */
package app.random.threadlocal

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider {
    fun getImpl(): Random {
        return ThreadLocalRandom.current()
    }

}
