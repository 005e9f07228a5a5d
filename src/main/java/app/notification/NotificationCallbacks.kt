/*
 * One class implements three callbacks, reached through three companion instances named for their
 * use. invoke turns the nil UUID string into an empty string and returns any other string
 * unchanged. accept logs the id of a delayed message being published. test returns its Boolean as
 * is.
 */
package app.notification

import app.logging.Logs
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import functions.Check
import functions.Mapper
import functions.Sink

class NotificationCallbacks : Sink<NotificationMessage?>, Check<Boolean>, Mapper<String, String> {

    companion object {
        /**
         * The three fields are separate instances of the same class, so each offers all three
         * behaviours.
         */
        @JvmField val uuidNormalizer = NotificationCallbacks()
        @JvmField val delayedLogger = NotificationCallbacks()
        @JvmField val boolValidator = NotificationCallbacks()
    }

    override fun invoke(uuid: String): String = if (uuid == "00000000-0000-0000-0000-000000000000") "" else uuid

    /**
     * A null message is still logged, with a null Message Id.
     */
    override fun accept(delayedMessage: NotificationMessage?) {
        Logs.logger.infoData("Notification",
            "Publishing delayed notification",
            "Message Id" to delayedMessage?.messageId)
    }

    override fun test(value: Boolean): Boolean = value
}
