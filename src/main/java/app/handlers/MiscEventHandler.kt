package app.handlers

import c6.q_2
import co.brimevio.plus.analytics.messages.downstream.RemoveGoalMessage
import co.brimevio.plus.sentry.messages.downstream.SentryConfigMessage
import app.collection.DataCollectionTask
import app.config.PusheConfig
import app.extensions.days
import app.holders.ConfigHolder
import app.logging.LogLevel
import app.logging.LoggerHolder
import app.notification.ScheduledNotificationManager
import app.runnables.GoalStoreTask
import app.rx.subscribeAsync
import app.threads.ExecutorSchedulers
import java.util.Date
import kotlin.jvm.internal.Lambda

/**
 * caseId picks the handler: 0 is goal removal, 1 logs a collection failure, 2 is boot
 * rescheduling, and any other value is a config update.
 */
class MiscEventHandler(val context: Any, val caseId: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(input: Any?) {
        when (caseId) {
            /********** Remove Goals Event Handler **********/
            0 -> {
                val message = input as RemoveGoalMessage
                val store = (context as GoalComponents).goalManager.store
                val goalNames = message.goalNames
                val removal: c6.a_2 = k6.c_2(GoalStoreTask(store, goalNames, 1), 1)
                val cpuThread: q_2 = ExecutorSchedulers.cpuThread
                removal.l(cpuThread)
                        .h(cpuThread)
                        .subscribeAsync(arrayOf("Goal"), null)
            }

            /********** Immediate Data Collection Failed Handler **********/
            1 -> {
                input as Throwable
                val item = LoggerHolder.logger.newItem()
                item.withMessage("Immediate data collection failed for " + (context as DataCollectionTask).collectable)
                item.withTag("Dranorio")
                item.withLevel(LogLevel.DEBUG)
                item.log()
            }

            /********** Reschedule Notifications On Boot Handler **********/
            2 -> {
                input as Boolean
                val manager = context as ScheduledNotificationManager
                // Works on a copy because the loop removes entries from storage.
                val notifications = manager.storage.scheduledNotifications.values.toList()
                for (message in notifications) {
                    val date = message.scheduledTime
                    // A future time is scheduled again and stays stored. With no time or a past
                    // time, the notification is published if allowed and then removed.
                    if (date != null && date.after(Date())) {
                        manager.scheduleNotification(message).subscribeAsync(arrayOf("Notification"), null)
                        continue
                    }
                    if (manager.shouldPublish(message)) {
                        manager.publish(message)
                    }
                    manager.storage.removeNotification(message)
                }
                // The count covers every stored notification, whether rescheduled, published or
                // dropped.
                if (notifications.isNotEmpty()) {
                    LoggerHolder.logger.debug("Notification",
                            "${notifications.size} notifications rescheduled on system boot")
                }
            }

            /********** Sentry Config Handler **********/
            else -> {
                val message = input as SentryConfigMessage
                val brimevioConfig = (context as ConfigHolder).value as PusheConfig

                // Only fields present in the message are written; a null field keeps the current
                // setting.
                message.enabled?.let { brimevioConfig.updateBoolean("sentry_enabled", it) }
                message.dsn?.let { brimevioConfig.updateString("sentry_dsn", it) }
                message.level?.let { logLevel -> brimevioConfig.updateObject("sentry_level", LogLevel::class.java, logLevel) }
                // reportInterval is in days and is stored as milliseconds, so 2 becomes 172800000.
                message.reportInterval?.let { reportInterval ->
                    brimevioConfig.updateLong("sentry_report_interval", days(reportInterval.toInt()).toMillis())
                }
            }
        }
    }
}
