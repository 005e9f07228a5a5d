/*
 * Sends the server the device's notification permission state: whether the system allows the app's
 * notifications, and whether the SDK settings enable them.
 */
package app.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.messagestore.MessagingHub
import app.messagestore.SendPriority
import co.brimevio.plus.notification.messages.upstream.NotificationPermissionMessage

/**
 * Tells the server whether this device can be sent notifications.
 */
class NotificationEventReporter(
    private val context: Context,
    private val settings: NotificationSettings,
    private val hub: MessagingHub
) {
    fun reportNotificationPermission() {
        // Both flags are read at call time, and the message is queued with SOON priority.
        hub.send(NotificationPermissionMessage(NotificationManagerCompat.from(context).areNotificationsEnabled(),
            settings.isNotificationEnabled()), SendPriority.SOON)
    }
}
