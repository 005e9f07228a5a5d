package i8

/**
 * Stand-in for kotlinx.coroutines' internal ThreadLocalEventLoop: each thread's loop of tasks
 * resumed there without dispatch.
 */
object x0_2 {
    private val loops = ThreadLocal.withInitial { Loop() }

    @JvmStatic
    fun a(): Loop = loops.get()

    class Loop {
        /** Uses of the loop; an unconfined use counts 1 shl 32 */
        private var useCount = 0L
        private val queue = ArrayDeque<Runnable>()

        /** Whether an unconfined resume runs on this thread now */
        fun L(): Boolean = useCount >= UNCONFINED

        /** Queues [task] to run once the current unconfined resume is done */
        fun J(task: Runnable) {
            queue.addLast(task)
        }

        fun K(unconfined: Boolean) {
            useCount += if (unconfined) UNCONFINED else 1L
        }

        fun H(unconfined: Boolean) {
            useCount -= if (unconfined) UNCONFINED else 1L
        }

        /** Runs the next queued task; false when none is left */
        fun M(): Boolean {
            val task = queue.removeFirstOrNull() ?: return false
            task.run()
            return true
        }

        private companion object {
            const val UNCONFINED = 1L shl 32
        }
    }
}
