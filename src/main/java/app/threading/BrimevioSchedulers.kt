package app.threading

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * The SDK's schedulers. brimevioThread is the one thread SDK state is handled on, timerThread runs
 * debounce and throttle timers, cpu is for other background work and ui is the main thread.
 */
object BrimevioSchedulers {
    @JvmField
    val cpu: Scheduler = Schedulers.computation()

    @JvmField
    val brimevioThread: Scheduler = Schedulers.from(Executors.newSingleThreadScheduledExecutor { daemon(it, "brimevio") })

    @JvmField
    val timerThread: Scheduler = Schedulers.from(Executors.newSingleThreadScheduledExecutor { daemon(it, "brimevio-timer") })

    /**
     * Read on each use, so nothing touches the main looper until it is needed.
     */
    @JvmStatic
    val ui: Scheduler
        get() = AndroidSchedulers.mainThread()

    private fun daemon(runnable: Runnable, name: String) = Thread(runnable, name).apply { isDaemon = true }
}
