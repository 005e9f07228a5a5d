package app.notification2

import app.handler.NotificationEvent

/**
 * A notification action: what runs when the notification or one of its buttons is clicked.
 * The subtypes are in co.brimevio.plus.notification.actions and are read from JSON by their
 * "action_type" (see app.notification.ActionAdapterConfig).
 */
interface NotificationHandler {
    fun handle(event: NotificationEvent)
}
