package app.notification

import co.brimevio.plus.notification.InteractionStats
import co.brimevio.plus.notification.NotificationInteractionException
import common.Durations
import logging.AppLog
import app.messagestore.MessagingHub
import storage.KeyValueStorage
import storage.PersistedMap

/**
 * Keeps the interaction stats of notifications, looked up by message id.
 */
class NotificationInteractionStore(
    @JvmField val postOffice: MessagingHub,
    @JvmField val notificationSettings: NotificationSettings,
    brimevioStorage: KeyValueStorage,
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

    companion object {
        /**
         * Stored interaction stats expire after seven days.
         */
        @JvmField val DEFAULT_EXPIRY = Durations.daysToTimeout(7L)
    }
}
