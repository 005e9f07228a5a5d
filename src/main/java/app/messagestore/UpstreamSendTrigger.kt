/*
 * One class fills three Rx roles: a predicate that accepts everything, a logger for full-parcel
 * triggers, and an identity list mapper. The companion holds one instance named for each role.
 */
package app.messagestore

import app.logging.Logs
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

internal class UpstreamSendTrigger : Predicate<UpstreamMessageEntry>, Consumer<Boolean>,
    Function<List<Any?>, List<Any?>> {

    override fun test(it: UpstreamMessageEntry): Boolean = true

    /**
     * The pending-send pipeline filters out false values first, so this logs only when a full
     * parcel is ready.
     */
    override fun accept(it: Boolean) {
        Logs.logger.debug(
            "Messaging",
            "Full parcel available for sending, triggering upstream send task"
        )
    }

    override fun apply(it: List<Any?>): List<Any?> {
        return it
    }

    companion object {
        val ACCEPT_ALL = UpstreamSendTrigger()
        val FULL_PARCEL_LOGGER = UpstreamSendTrigger()
        val LIST_PASSTHROUGH = UpstreamSendTrigger()
    }
}
