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
        private val delegate: IntGenerator = u7.b_2.a.b()

        override fun nextInt(): Int {
            return delegate.nextInt()
        }
    }
}
