package app.random.threadlocal

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : c8.a_2() {
    /**
     * Each calling thread gets its own generator, so the returned instance should stay on this
     * thread.
     */
    override fun b(): Random {
        return ThreadLocalRandom.current()
    }

}
