package app.notification

import co.brimevio.plus.notification.messages.downstream.NotificationMessage

/**
 * The failure of a notification build, carrying the failure of each build step that failed.
 */
class NotificationBuildException(message: String, val errors: List<Throwable>) : Exception(message, errors.firstOrNull())

object NotificationBuildErrors {
    @JvmStatic
    fun createException(message: NotificationMessage, errors: List<*>): NotificationBuildException {
        val failures = errors.filterIsInstance<Throwable>()
        return NotificationBuildException(
            "Building notification ${message.messageId} failed: " + failures.joinToString { it.toString() }, failures)
    }
}
