/*
 * Casts its two captured values and its argument to the types the chosen branch expects; a value
 * of another type throws ClassCastException.
 */
package geofence

import analytics.CollectionController
import app.logging.AggregatingLogger
import co.brimevio.plus.dranorio.messages.downstream.ScheduleCollectionMessage
import co.brimevio.plus.messaging.UpstreamMessage
import collection.Collectable
import kotlin.jvm.internal.Lambda
import app.messagestore.UpstreamMessageStore

/**
 * Serves two callbacks, chosen by [kind]: 0 schedules a collection for a received
 * [ScheduleCollectionMessage], any other value fills in the log entry about rejected upstream messages.
 */
internal class PendingMessageHandler(
    private val firstCaptured: Any?,
    private val secondCaptured: Any?,
    private val kind: Int
) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                // The cast only checks the argument's type; what gets scheduled is the captured
                // Collectable, handed to the captured controller.
                val message = arg as ScheduleCollectionMessage
                (secondCaptured as CollectionController).scheduleCollection(firstCaptured as Collectable)
            }
            else -> {
                val log = arg as AggregatingLogger.AggregateEvent
                val upstreamMessage = secondCaptured as UpstreamMessage
                val messageStore = firstCaptured as UpstreamMessageStore
                // The count reported is the number of events aggregated into this log entry. The
                // pending count is null when the store has no entry for the type.
                log.withMessage("Ignoring ${log.events.size} upstream messages with type ${upstreamMessage.messageType}, " +
                        "too many messages of this type are already pending")
                log.withData("Pending Count", messageStore.pendingCountByType[upstreamMessage.messageType])
            }
        }
    }
}
