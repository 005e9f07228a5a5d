package messagestore

import app.logging.AggregatingLogger.AggregateEvent

/**
 * Sums up the send failures of [courier] logged in one aggregation window.
 */
class ErrorAggregator(private val courier: String) : (AggregateEvent) -> Unit {
    override fun invoke(event: AggregateEvent) {
        event.withMessage("${event.events.size} parcels failed to send with courier $courier")
        event.withData("Parcel Ids", event.events.map { it.logData["Id"] })
    }
}
