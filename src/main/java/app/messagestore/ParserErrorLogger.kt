/*
 * Logs an unhandled error from a subscribe listener under the Messaging tag, wrapped in a
 * MessageHandlingException whose text names the parser's message type.
 */
package app.messagestore

import app.logging.Logs
import co.brimevio.plus.messaging.MessageHandlingException

class ParserErrorLogger(private val parser: MessageParser<*>) : Function1<Throwable, Unit> {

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
