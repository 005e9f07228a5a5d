/*
 * Debounces repeated calls per key. The first invoke for a key registers a PublishSubject in
 * PendingRequests and subscribes a debounce on the cpu scheduler with CacheExpiryCallback. Every
 * invoke, the first included, emits into that subject, so callback runs once, after timeoutMillis
 * pass with no further invoke for that key.
 */
package cache

import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Lambda
import app.utils.rx.subscribeSafely
import io.reactivex.subjects.PublishSubject
import app.threading.BrimevioSchedulers

internal class CacheEntryFetchTask(val key: String,
                                  private val timeoutMillis: Long,
                                  private val unit: TimeUnit,
                         val callback: () -> Unit): Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        if (!PendingRequests.pendingResults.containsKey(key)) {
            val pendingResult = PublishSubject.create<Boolean>()
            PendingRequests.pendingResults[key] = pendingResult
            val debounced = pendingResult.debounce(timeoutMillis, unit, BrimevioSchedulers.cpu)
            debounced.subscribeSafely(arrayOf(), onNext = CacheExpiryCallback(this, pendingResult))
        }

        PendingRequests.pendingResults[key]?.onNext(true)
    }
}
