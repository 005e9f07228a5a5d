package app.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.internal.BrimevioMoshi
import app.logging.Logs
import app.tasks.TaskScheduler
import cache.TimeSpan
import co.brimevio.plus.BrimevioLifecycle
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.notification.tasks.NotificationBuildTask
import io.reactivex.Completable
import utils.PersistentStorage
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Takes the notification messages: [handle] decides whether and when one is shown, a
 * [NotificationBuildTask] then builds it and [display] shows it.
 */
class NotificationController(
    val context: Context,
    val dependencies: NotificationDependencies,
    private val reporter: NotificationReporter,
    private val interactionStore: NotificationInteractionStore,
    private val taskScheduler: TaskScheduler,
    private val moshi: BrimevioMoshi,
    private val settings: NotificationSettings,
    notificationStorage: NotificationStorage,
    private val lifecycle: BrimevioLifecycle,
    storage: PersistentStorage
) {
    private val notificationManager = NotificationManagerCompat.from(context)
    val notificationBuilder = NotificationBuilder(this, dependencies.fileDownloader, settings)
    val scheduledNotificationManager = ScheduledNotificationManager(this, notificationStorage,
        TimestampStore(storage, "notification_last_late_display"))

    /**
     * Once the SDK has started: a notification the user turned off (for the app, or in the SDK)
     * is reported and dropped, one scheduled for later waits for its time, and any other one is
     * built now.
     */
    fun handle(message: NotificationMessage): Completable = lifecycle.onStart().andThen(Completable.defer {
        when {
            !notificationManager.areNotificationsEnabled() -> {
                reporter.reportMessage(message, NotificationStatus.SYSTEM_DISABLED)
                Completable.complete()
            }
            !settings.isNotificationEnabled() -> {
                reporter.reportMessage(message, NotificationStatus.BRIMEVIO_DISABLED)
                Completable.complete()
            }
            message.scheduledTime?.after(Date()) == true ->
                scheduledNotificationManager.scheduleNotification(message)
            else -> Completable.fromAction { scheduleBuild(message, 0L) }
        }
    })

    /** Schedules the build of [message]'s notification in [delayMillis]. */
    fun scheduleBuild(message: NotificationMessage, delayMillis: Long) {
        taskScheduler.scheduleTask(NotificationBuildTask.Options(message.messageId),
            NotificationBuildTask.inputData(moshi, message),
            if (delayMillis > 0) TimeSpan(delayMillis, TimeUnit.MILLISECONDS) else null)
    }

    /** Builds and shows [message]'s notification; it is no longer kept as scheduled. */
    fun display(message: NotificationMessage): Completable = notificationBuilder.build(message)
        .doOnSuccess { notification ->
            notificationManager.notify(notificationId(message.messageId), notification)
            interactionStore.onNotificationPublished(message.messageId)
            scheduledNotificationManager.storage.removeNotification(message)
            Logs.logger.infoData("Notification", "Notification published", "Message Id" to message.messageId)
        }
        .ignoreElement()

    companion object {
        /** The id a message's notification is shown under */
        @JvmStatic
        fun notificationId(messageId: String): Int = messageId.hashCode()
    }
}
