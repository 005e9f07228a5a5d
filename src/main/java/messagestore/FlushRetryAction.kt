package messagestore

import app.messagestore.MessagingHub
import app.support.SupportUtils

/**
 * Asks [hub] to send the pending messages again once [delaySeconds] have passed (the backoff of
 * a failed send).
 */
class FlushRetryAction(private val hub: MessagingHub, private val delaySeconds: Long) : () -> Unit {
    override fun invoke() {
        hub.triggerSend(delay = SupportUtils.secondsToTimeout(delaySeconds))
    }
}
