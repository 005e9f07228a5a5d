/*
 * When invoked, writes a debug line saying the given topic was unsubscribed.
 */
package app.notify

import app.logging.Logs

class TopicUnsubscribeLogger(val topic: String): () -> Unit {

    override fun invoke() {
        Logs.logger.debug("Debug", "Topic $topic unsubscribed")
    }
}
