package cache

import subjects.EventSubject

/**
 * Both fetch task kinds share these maps, so their keys must not collide.
 */
internal object PendingRequests {
    val pendingResults = mutableMapOf<String, EventSubject<Boolean>>()
    val pendingMessages = mutableMapOf<String, MutableList<Any?>>()
}
