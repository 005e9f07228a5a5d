package app.notification

import app.internal.BrimevioMoshi
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import storage.PersistedMap
import utils.PersistentStorage

/**
 * Persists the notifications that wait for their scheduled time, by message id, so that they can
 * be scheduled again after a reboot.
 */
class NotificationStorage(moshi: BrimevioMoshi, storage: PersistentStorage) {
    val scheduledNotifications: PersistedMap<NotificationMessage> = storage.createStoredMap(
        "scheduled_notifications", NotificationMessage::class.java, moshi.adapter(NotificationMessage::class.java), null)

    fun saveNotification(message: NotificationMessage) {
        scheduledNotifications[message.messageId] = message
    }

    fun removeNotification(message: NotificationMessage) = scheduledNotifications.remove(message.messageId)
}
