package schedulers

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * A [Scheduler] that runs its work on [delegate] and is known by [name] (e.g. "ui thread") in
 * logs and debugging.
 */
class NamedScheduler(val name: String, private val delegate: Scheduler) : Scheduler() {
    override fun createWorker(): Worker = delegate.createWorker()

    override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable =
        delegate.scheduleDirect(run, delay, unit)

    override fun now(unit: TimeUnit): Long = delegate.now(unit)

    override fun toString(): String = name
}
