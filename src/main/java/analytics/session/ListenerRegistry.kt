package analytics.session

// Holds the listeners notified of sent events
internal class ListenerRegistry {
    /**
     * Listeners are called in list order, only from the send_event command.
     */
    val listeners = mutableListOf<EventListener>()
}
