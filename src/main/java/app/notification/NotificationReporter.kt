/*
 * Sends a notification's status code to the hub together with any errors recorded for its message
 * ID, then discards those errors. reportMessage only takes the ID from the message and delegates
 * to reportStatus.
 */
package app.notification

import app.messagestore.MessagingHub
import app.messagestore.SendPriority
import app.utils.IdGenerator
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.notification.messages.upstream.NotificationReportMessage

/**
 * Reports the notification status to the hub
 */
class NotificationReporter(
        val postOffice: MessagingHub,
        val errorHandler: NotificationErrorHandler
) {
    fun reportMessage(notificationMessage: NotificationMessage, status: NotificationStatus)
            = reportStatus(notificationMessage.messageId, status)

    fun reportStatus(messageId: String, status: NotificationStatus) {
        val statusCode = status.statusCode
        // A missing entry or an empty error collection becomes null, so the report carries only
        // non-empty error data.
        val fieldErrors = errorHandler.entries[messageId]?.fieldErrors
                ?.takeIf { it.isNotEmpty() }
        val totalErrors = errorHandler.entries[messageId]?.errorCounts
                ?.takeIf { it.isNotEmpty() }
        val collectedErrors = errorHandler.entries[messageId]?.fieldErrors?.keys
                ?.filter { errorHandler.shouldCollect(messageId, it) }
                ?.takeIf { it.isNotEmpty() }
        val message = NotificationReportMessage(messageId, statusCode,
                fieldErrors, totalErrors, collectedErrors, IdGenerator.generate(5))
        postOffice.send(message, SendPriority.SOON)
        // The entry is removed after sending, so a second report for the same ID carries no
        // errors.
        errorHandler.entries.remove(messageId)
    }
}
