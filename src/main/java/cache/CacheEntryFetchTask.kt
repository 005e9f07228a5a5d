package cache

import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Lambda
import rxutils.subscribeAndLog
import subjects.EventSubject
import threading.SchedulerProvider

internal class CacheEntryFetchTask(val key: String,
                                  private val timeoutMillis: Long,
                                  private val unit: TimeUnit,
                         val callback: () -> Unit): Lambda<Unit>(0), () -> Unit {
    /**
     * Same debounce as CacheFetchTask but without collected values: a burst of calls yields one
     * callback after timeoutMillis of quiet.
     */
    override fun invoke() {
        if (!PendingRequests.pendingResults.containsKey(key)) {
            val pendingResult = EventSubject<Boolean>()
            PendingRequests.pendingResults[key] = pendingResult
            val debounced = pendingResult.debounce(timeoutMillis, unit, SchedulerProvider.defaultScheduler)
            subscribeAndLog(debounced, arrayOf(), CacheExpiryCallback(this, pendingResult))
        }

        // Every call, including the first, restarts the quiet period.
        PendingRequests.pendingResults[key]?.onNext(true)
    }
}
