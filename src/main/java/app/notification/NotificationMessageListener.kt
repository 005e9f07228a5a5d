package app.notification

import app.messagestore.MessageParser
import app.messagestore.MessagingHub
import app.utils.rx.subscribeSafely
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.notification.messages.upstream.NotificationMessageTypes

/**
 * Hands the notification messages that arrive through [hub] to [controller]; a message that
 * cannot be parsed is reported as PARSE_FAILED.
 */
class NotificationMessageListener(
    private val hub: MessagingHub,
    private val controller: NotificationController,
    private val reporter: NotificationReporter
) {
    fun listen() {
        hub.subscribeWithFallback(
            MessageParser(NotificationMessageTypes.NOTIFICATION) { it.adapter(NotificationMessage::class.java) },
            { message -> controller.handle(message).subscribeSafely(arrayOf("Notification")) },
            { data -> data["message_id"]?.let { reporter.reportStatus(it.toString(), NotificationStatus.PARSE_FAILED) } }
        )
    }
}
