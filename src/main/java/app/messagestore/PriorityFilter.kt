/*
 * Predicate over upstream message entries, judged by message age against the entry's timeout.
 */
package app.messagestore

import cache.TimeSpan
import io.reactivex.functions.Predicate

internal class PriorityFilter<T>(
        private val threshold: TimeSpan,
        private val fallback: TimeSpan) : Predicate<T> {
    override fun test(t: T & Any): Boolean {
        t as UpstreamMessageEntry
        // Passes when threshold minus age compares at least equal to the timeout, or to fallback
        // when the timeout is null.
        return (threshold - t.message.age).compareDuration(t.messageTimeout ?: fallback) >= 0
    }
}
