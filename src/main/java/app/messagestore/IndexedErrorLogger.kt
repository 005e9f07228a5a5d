package app.messagestore

import app.utils.log.Logging
import co.brimevio.plus.messaging.MessageHandlingException

/**
 * Logs listener errors from subscribeType, naming the type as "t<type>", e.g. "t12".
 */
class IndexedErrorLogger(private val messageType: Int) : Function1<Throwable, Unit> {

    override fun invoke(it: Throwable) {
        Logging.logger.error(
            "Messaging",
            MessageHandlingException(
                "Unhandled error occurred while handling message t$messageType",
                it
            )
        )
    }
}
