/*
 * Works like the plain debounced task but also batches values. The first invoke for a key also
 * opens an empty list in PendingRequests.pendingMessages, and each invoke appends its value. Once
 * the key has been quiet for timeoutMillis, CacheRemovalCallback hands the whole list to callback.
 */
package cache

import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Lambda
import app.utils.rx.subscribeSafely
import io.reactivex.subjects.PublishSubject
import app.threading.BrimevioSchedulers

internal class CacheFetchTask(val key: String,
                     private val timeoutMillis: Long,
                     private val unit: TimeUnit,
                     val callback: (List<Any?>) -> Unit,
                     private val value: Any?): Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        if (!PendingRequests.pendingResults.containsKey(key)) {
            val pendingResult = PublishSubject.create<Boolean>()
            PendingRequests.pendingResults[key] = pendingResult
            PendingRequests.pendingMessages[key] = mutableListOf()
            val debounced = pendingResult.debounce(timeoutMillis, unit, BrimevioSchedulers.cpu)
            debounced.subscribeSafely(arrayOf(), onNext = CacheRemovalCallback(this, pendingResult))
        }

        PendingRequests.pendingResults[key]?.onNext(true)
        // With a 500 ms timeout, invokes carrying a at 0 ms and b at 300 ms give one callback with
        // [a, b] near 800 ms; nulls and duplicates are kept.
        PendingRequests.pendingMessages[key]?.add(value)
    }

}
