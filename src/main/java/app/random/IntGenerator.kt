package app.random

import java.io.Serializable

/**
 * A generic number provider that provides integers only.
 */
abstract class IntGenerator {
    abstract fun nextInt(): Int

    companion object Default : IntGenerator(), Serializable {

        /**
         * Resolved once when the companion initializes. Every nextInt call delegates to it.
         */
        private val delegate: kotlin.random.Random = kotlin.random.Random.Default

        override fun nextInt(): Int {
            return delegate.nextInt()
        }
    }
}
