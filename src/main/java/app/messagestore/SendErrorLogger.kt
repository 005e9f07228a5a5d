/*
 * Logs an unhandled error from a subscribeWithFallback listener under the Messaging tag, wrapped
 * in a MessageHandlingException naming the parser's message type.
 */
package app.messagestore

import app.logging.Logs
import co.brimevio.plus.messaging.MessageHandlingException

internal class SendErrorLogger(private val parser: MessageParser<*>) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        Logs.logger.errorCauseOnly(
            "Messaging",
            MessageHandlingException(
                "Unhandled error occurred while handling message t${parser.messageType}",
                it
            )
        )
    }
}
