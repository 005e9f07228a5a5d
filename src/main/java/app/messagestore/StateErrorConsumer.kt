/*
 * Consumer that records a retry attempt for an entry and then moves it to the given in-flight
 * state.
 */
package app.messagestore

import co.brimevio.plus.messaging.UpstreamMessageState
import io.reactivex.functions.Consumer

class StateErrorConsumer<T>(
        private val state: UpstreamMessageState.InFlight)
    : Consumer<UpstreamMessageEntry> {
    override fun accept(entry: UpstreamMessageEntry) {
        // A Failed state supplies its courier as the cause; any other state records "unknown".
        val cause = (entry.messageState as? UpstreamMessageState.Failed)?.courier ?: "unknown"
        entry.recordAttempt(cause)
        entry.setState(state)
    }
}
