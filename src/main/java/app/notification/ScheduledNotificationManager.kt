package app.notification

import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import io.reactivex.Completable
import java.util.Date

/**
 * Shows notifications at their scheduled time. Waiting notifications are kept in [storage] until
 * shown, so they can be scheduled again (after a reboot, see MiscEventHandler); of those whose time
 * passed while they could not be shown, at most one a day is still shown ([DelayFilter]).
 */
class ScheduledNotificationManager(
    private val controller: NotificationController,
    val storage: NotificationStorage,
    private val displayTime: TimestampStore
) : DelayPreferences {
    /** When a late scheduled notification was last shown, -1 if never */
    override val lastDisplayedTimestamp: Long
        get() = displayTime.lastTimestamp

    /** Stores [message] and schedules its build for its scheduled time. */
    fun scheduleNotification(message: NotificationMessage): Completable = Completable.fromAction {
        storage.saveNotification(message)
        val delay = (message.scheduledTime?.time ?: 0L) - System.currentTimeMillis()
        controller.scheduleBuild(message, if (delay > 0) delay else 0L)
    }

    /** Whether a notification whose time has passed may still be shown now. */
    fun shouldPublish(message: NotificationMessage): Boolean = DelayFilter(this, 0).test(message)

    /** Shows a notification whose time has passed, now. */
    fun publish(message: NotificationMessage) {
        controller.scheduleBuild(message, 0L)
        displayTime.lastTimestamp = System.currentTimeMillis()
    }

    /** Whether [message]'s scheduled time has come, or it has none. */
    fun isDue(message: NotificationMessage): Boolean = message.scheduledTime?.after(Date()) != true
}
