/*
 * Maps an upstream message entry to a log map of its id, message type and the tracker's remaining
 * in-flight time, formatted in hours.
 */
package app.messagestore

import cache.TimeSpan
import io.reactivex.functions.Function

internal class InFlightInfoMapper<T, R>(private val tracker: MessagingHub,
                                        private val duration: TimeSpan) : Function<T, R> {
    override fun apply(t: T & Any): R {
        @Suppress("UNCHECKED_CAST")
        return with(t as UpstreamMessageEntry) {
            mapOf(
                    "Id" to messageId,
                    "Type" to message.messageType,
                    "In-flight Time" to "${tracker.remainingTime(duration, this).toHours()} hours")
        } as R
    }
}
