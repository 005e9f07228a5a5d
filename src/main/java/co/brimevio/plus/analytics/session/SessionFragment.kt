package co.brimevio.plus.analytics.session

/**
 * One visit of a fragment in the session flow: resumed at [startTime] (epoch millis) and visible
 * for [duration] millis, which is added when it pauses. [fragmentFlows] holds, per child container
 * id, the visits of the fragments nested in it.
 */
class SessionFragment(
    val name: String,
    val startTime: Long,
    var duration: Long = 0L,
    val fragmentFlows: MutableMap<String, MutableList<SessionFragment>> = linkedMapOf()
) {
    val endTime: Long
        get() = startTime + duration

    override fun toString() = "SessionFragment(name=$name, start=$startTime, duration=$duration, flows=$fragmentFlows)"
}

/**
 * One visit of an activity in the session flow, like [SessionFragment]; [sourceNotifMessageId] is
 * the id of the notification that opened it, if any.
 */
class SessionActivity(
    val name: String,
    val startTime: Long,
    var duration: Long = 0L,
    val fragmentFlows: MutableMap<String, MutableList<SessionFragment>> = linkedMapOf(),
    val sourceNotifMessageId: String? = null
) {
    override fun toString() = "SessionActivity(name=$name, start=$startTime, duration=$duration, flows=$fragmentFlows)"
}
