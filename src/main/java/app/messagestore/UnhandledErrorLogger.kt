/*
 * Logs any throwable under "Messaging", wrapped in a MessageHandlingException with a fixed
 * message.
 */
package app.messagestore

import app.logging.Logs
import co.brimevio.plus.messaging.MessageHandlingException

private val UnhandledErrorLogger: (Throwable) -> Unit = {
    Logs.logger.errorCauseOnly("Messaging",
            MessageHandlingException("Unhandled error occurred while handling message", it))
}
