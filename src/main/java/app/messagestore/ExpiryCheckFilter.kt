package app.messagestore

import cache.TimeSpan
import io.reactivex.functions.Predicate

/**
 * Accepts a message when its [MessagingHub.remainingTime] for [defaultTimeout]
 * is at least [threshold].
 */
class ExpiryCheckFilter<T>(
    private val messagingHub: MessagingHub,
    private val defaultTimeout: TimeSpan,
    private val threshold: TimeSpan
) : Predicate<UpstreamMessageEntry> {

    /**
     * A remaining time equal to threshold also passes, e.g. 5s remaining with a 5s threshold.
     */
    override fun test(p: UpstreamMessageEntry): Boolean {
        return messagingHub.remainingTime(
            defaultTimeout,
            p
        ).compareTo(threshold) >= 0
    }
}
