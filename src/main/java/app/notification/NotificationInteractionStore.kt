package app.notification

import co.brimevio.plus.notification.InteractionStats
import co.brimevio.plus.notification.NotificationInteractionException
import app.support.SupportUtils.Companion as Durations
import app.logging.Logs.logger as AppLog
import app.messagestore.MessagingHub
import app.messagestore.SendPriority
import co.brimevio.plus.notification.messages.upstream.NotificationActionMessage
import utils.PersistentStorage
import storage.PersistedMap

/**
 * Keeps the interaction stats of notifications, looked up by message id.
 */
class NotificationInteractionStore(
    @JvmField val postOffice: MessagingHub,
    @JvmField val notificationSettings: NotificationSettings,
    brimevioStorage: PersistentStorage,
    @JvmField val notificationStorage: NotificationStorage
) {
    /**
     * Persisted under "notification_interactions", and entries expire after DEFAULT_EXPIRY.
     */
    @JvmField val interactionStatsStore: PersistedMap<InteractionStats> =
        brimevioStorage.createStoredMap("notification_interactions", InteractionStats::class.java,
            InteractionStats.Adapter(), DEFAULT_EXPIRY)

    fun findInteractionStats(parcelId: String): InteractionStats? {
        val stats = interactionStatsStore.get(parcelId)

        // A missing entry is logged as an error but not thrown, so callers must handle null.
        if (stats == null) {
            AppLog.errorCause(
                "Notification",
                "Notification Action",
                NotificationInteractionException("Notification interaction object missing", null),
                Pair("Message Id", parcelId)
            )
        }

        return stats
    }

    /** Keeps when [messageId]'s notification was shown, for the report of the user's action on it. */
    fun onNotificationPublished(messageId: String) {
        interactionStatsStore[messageId] = InteractionStats(messageId, System.currentTimeMillis())
    }

    /**
     * Sends the user's action on [messageId]'s notification upstream ([status] is one of
     * NotificationActionMessage's statuses) and forgets the notification.
     */
    fun onNotificationAction(messageId: String, status: String, buttonId: String?) {
        val stats = findInteractionStats(messageId)
        postOffice.send(NotificationActionMessage(messageId, status, buttonId,
            stats?.let { System.currentTimeMillis() - it.publishTime }), SendPriority.SOON)
        interactionStatsStore.remove(messageId)
    }

    companion object {
        /**
         * Stored interaction stats expire after seven days.
         */
        @JvmField val DEFAULT_EXPIRY = Durations.daysToTimeout(7L)
    }
}
