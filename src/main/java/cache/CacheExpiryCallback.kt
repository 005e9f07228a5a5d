/*
 * Runs when the debounce fires: it calls the task's callback, then drops the key so the next
 * invoke starts a new subject, then completes the old one.
 */
package cache

import kotlin.jvm.internal.Lambda
import io.reactivex.subjects.PublishSubject

internal class CacheExpiryCallback(private val owner: CacheEntryFetchTask, private val pendingResult: PublishSubject<Boolean>): Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        owner.callback()
        PendingRequests.pendingResults.remove(owner.key)
        pendingResult.onComplete()
    }
}
