package app.messaging

import app.messagestore.MessagingHub
import app.messagestore.SendPriority

/**
 * Schedules the send of the upstream messages restored at start-up, with the highest priority
 * among them.
 */
class TimeTracker(private val hub: MessagingHub) : (SendPriority) -> Unit {
    override fun invoke(priority: SendPriority) {
        hub.messageSubject.accept(MessagingHub.SendOptions(priority, true))
    }
}
