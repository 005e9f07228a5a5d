package app.messagestore

import app.utils.log.Logging
import co.brimevio.plus.messaging.MessageHandlingException

/**
 * Logs listener errors from subscribe, naming the parser's type as "t<type>".
 */
class ParserErrorLogger(private val parser: MessageParser<*>) : Function1<Throwable, Unit> {

    override fun invoke(it: Throwable) {
        Logging.logger.error(
            "Messaging",
            MessageHandlingException(
                "Unhandled error occurred while handling message t${parser.messageType}",
                it
            )
        )
    }
}
