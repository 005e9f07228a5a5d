package app.notify

import app.logging.Logs

/**
 * When invoked, writes a debug line saying the given topic was subscribed.
 */
class TopicSubscribedLogger(val topic: String) : () -> Unit {
    override fun invoke() {
        Logs.logger.debug("Debug", "Topic $topic subscribed")
    }
}
