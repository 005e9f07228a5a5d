package y3

/**
 * Stand-in for datatransport's EventInternal: one event of the event store.
 */
class a_2(
    val transportName: String?,
    val eventMillis: Long,
    val uptimeMillis: Long,
    val payload: e_2?,
    val code: Int?,
    val metadata: Map<String, String>
) {
    /** Builds an event from its parts, as read from the event store's rows. */
    class b_2 {
        /** The event's metadata */
        @JvmField
        var f: MutableMap<String, String>? = null

        /** The event's code, if any */
        @JvmField
        var b: Int? = null

        private var transportName: String? = null
        private var eventMillis = 0L
        private var uptimeMillis = 0L
        private var payload: e_2? = null

        fun f(transportName: String): b_2 {
            this.transportName = transportName
            return this
        }

        fun e(eventMillis: Long): b_2 {
            this.eventMillis = eventMillis
            return this
        }

        fun g(uptimeMillis: Long): b_2 {
            this.uptimeMillis = uptimeMillis
            return this
        }

        fun d(payload: e_2): b_2 {
            this.payload = payload
            return this
        }

        fun b(): a_2 = a_2(transportName, eventMillis, uptimeMillis, payload, b, f ?: mutableMapOf())
    }
}
