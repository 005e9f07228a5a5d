package co.brimevio.plus.notification.messages.downstream

import app.notification2.NotificationHandler

/**
 * A button of a notification (or of a dialog action).
 */
class NotificationButton(
    /** Button id; null ids are reported by position ("Button#0", ...) */
    @JvmField val a: String? = null,
    val text: String? = null,
    /** Name of the button's icon drawable */
    val icon: String? = null,
    val action: NotificationHandler? = null
)
