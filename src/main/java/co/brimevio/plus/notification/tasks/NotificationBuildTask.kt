/*
 * Builds and shows one notification inside a WorkManager run. The message travels as JSON under
 * DATA_MESSAGE: the companion's inputData writes it, and perform reads it back with the same Moshi
 * adapter. perform has to get the notification component from the registry first, because that
 * component injects the fields, Moshi included, that the later steps use. Display blocks the
 * worker thread. Success reports PUBLISHED, and a failure on the last allowed run reports FAILED.
 */
package co.brimevio.plus.notification.tasks

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import app.internal.BrimevioMoshi
import app.logging.Logs
import app.notification.NotificationController
import app.notification.NotificationErrorHandler
import app.notification.NotificationReporter
import app.notification.NotificationStatus
import app.notification.di.NotificationComponentApi
import app.tasks.BaseTask
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import config.ComponentRegistry
import tasks.TaskWorker
import kotlin.reflect.KClass

/**
 * Builds and shows the notification of the message in its input. A failed build is retried
 * (steps that keep failing are then skipped, see NotificationErrorHandler) up to
 * "notif_build_max_attempts" runs (5 by default); the outcome is reported upstream.
 */
class NotificationBuildTask(context: Context, params: WorkerParameters) : TaskWorker(context, params) {
    /**
     * These lateinit fields are set only by injectNotificationBuildTask in perform; reading any of
     * them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var notificationController: NotificationController
    lateinit var notificationErrorHandler: NotificationErrorHandler
    lateinit var notificationStatusReporter: NotificationReporter
    lateinit var moshi: BrimevioMoshi
    lateinit var message: NotificationMessage

    override fun perform(): Result {
        val component = ComponentRegistry.instance.getComponent(NotificationComponentApi::class.java)
        if (component == null) {
            Logs.logger.warnData("Notification", "Notification component is not available, the build is retried later")
            // A missing component counts as temporary, so the run is retried rather than failed.
            return Result.retry()
        }
        component.injectNotificationBuildTask(this)
        val json = inputData.getString(DATA_MESSAGE)
        // A missing key and JSON that parses to null both leave parsed null.
        val parsed = json?.let { moshi.adapter(NotificationMessage::class.java).fromJson(it) }
        if (parsed == null) {
            Logs.logger.errorData("Notification", "Notification build task has no message to build")
            // Failure rather than retry, because the input data is the same on every run.
            return Result.failure()
        }
        message = parsed
        return try {
            // blockingAwait rethrows the display error, so it lands in the catch below.
            notificationController.display(message).blockingAwait()
            notificationStatusReporter.reportMessage(message, NotificationStatus.PUBLISHED)
            Result.success()
        } catch (e: Exception) {
            val maxAttempts = notificationController.dependencies.brimevioConfig.getInteger("notif_build_max_attempts", 5)
            Logs.logger.warnCause("Notification", "Building notification failed", e,
                "Message Id" to message.messageId, "Attempt" to runAttemptCount + 1,
                "Errors" to notificationErrorHandler.entries[message.messageId]?.fieldErrors?.keys)
            // runAttemptCount starts at 0. With the default of 5, runs with counts 0 to 3 retry,
            // and the run with count 4 gives 4+1=5, which is not below 5, so FAILED is reported.
            if (runAttemptCount + 1 < maxAttempts) {
                Result.retry()
            } else {
                notificationStatusReporter.reportMessage(message, NotificationStatus.FAILED)
                Result.failure()
            }
        }
    }

    /** The build of one message's notification, unique per message id. */
    class Options(messageId: String) : BaseTask() {
        override val taskClass: KClass<out TaskWorker> = NotificationBuildTask::class
        /**
         * The message id is part of the name, so each message gets its own unique task.
         */
        override val taskName: String = "brimevio_notification_build_$messageId"
    }

    companion object {
        const val DATA_MESSAGE = "notification_message"

        fun inputData(moshi: BrimevioMoshi, message: NotificationMessage): Data = Data.Builder()
            .putString(DATA_MESSAGE, moshi.adapter(NotificationMessage::class.java).toJson(message))
            .build()
    }
}
