/*
 * Process-wide maps, keyed by task key, of open debounce subjects and batched values, with no
 * locking.
 */
package cache

import io.reactivex.subjects.PublishSubject

internal object PendingRequests {
    val pendingResults = mutableMapOf<String, PublishSubject<Boolean>>()
    val pendingMessages = mutableMapOf<String, MutableList<Any?>>()
}
