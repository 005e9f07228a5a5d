/*
 * Delivers the values batched for the key, or an empty list if none were recorded, then removes
 * both map entries and completes the subject so the next call starts a fresh batch.
 */
package cache

import kotlin.jvm.internal.Lambda
import io.reactivex.subjects.PublishSubject

internal class CacheRemovalCallback(private val owner: CacheFetchTask, private val pendingResult: PublishSubject<Boolean>): Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        owner.callback(PendingRequests.pendingMessages[owner.key] ?: ArrayList())
        PendingRequests.pendingResults.remove(owner.key)
        PendingRequests.pendingMessages.remove(owner.key)
        pendingResult.onComplete()
    }
}
