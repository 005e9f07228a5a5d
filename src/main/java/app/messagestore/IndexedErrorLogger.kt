/*
 * Logs a throwable from a subscribeType listener under the Messaging tag, wrapped in a
 * MessageHandlingException whose text names the message type as t plus its number.
 */
package app.messagestore

import app.logging.Logs
import co.brimevio.plus.messaging.MessageHandlingException

class IndexedErrorLogger(private val messageType: Int) : Function1<Throwable, Unit> {

    override fun invoke(it: Throwable) {
        Logs.logger.errorCauseOnly(
            "Messaging",
            MessageHandlingException(
                "Unhandled error occurred while handling message t$messageType",
                it
            )
        )
    }
}
