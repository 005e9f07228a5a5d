/*
 * Runs one of four event handlers chosen by caseId, and each one casts the untyped context and
 * input to the types its case needs. Case 0 removes goals from the goal store on the CPU
 * scheduler, and case 1 logs a failed immediate data collection. Case 2 reschedules or publishes
 * stored notifications after boot, and every other caseId applies a Sentry config message to the
 * stored config. If caseId is paired with the wrong context or input type, the cast throws a
 * ClassCastException.
 */
package app.handlers

import io.reactivex.Scheduler
import co.brimevio.plus.analytics.messages.downstream.RemoveGoalMessage
import co.brimevio.plus.sentry.messages.downstream.SentryConfigMessage
import dranorio.collection.DranorioCollectionJob
import app.internal.BrimevioConfig
import app.support.SupportUtils
import app.logging.LogLevel
import app.logging.Logs as LoggerHolder
import app.notification.ScheduledNotificationManager
import app.notify.ActionTask
import app.utils.rx.subscribeSafely as subscribeAsync
import app.threading.BrimevioSchedulers
import java.util.Date
import kotlin.jvm.internal.Lambda
import io.reactivex.Completable

/**
 * Extending Lambda with arity 1 and implementing the function type lets an instance be passed
 * wherever a (Any?) -> Unit callback is expected. caseId is fixed when the object is built and
 * picks the branch on every call.
 */
class MiscEventHandler(val context: Any, val caseId: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(input: Any?) {
        when (caseId) {
            /********** Remove Goals Event Handler **********/
            0 -> {
                val message = input as RemoveGoalMessage
                val store = (context as GoalComponents).goalManager.store
                val goalNames = message.goalNames
                // fromCallable is lazy, so ActionTask runs only when the chain below is
                // subscribed. Both the work and its completion use the CPU scheduler.
                val removal: Completable = Completable.fromCallable(ActionTask(store, goalNames, 1))
                val cpuThread: Scheduler = BrimevioSchedulers.cpu
                removal.subscribeOn(cpuThread)
                        .observeOn(cpuThread)
                        .subscribeAsync(arrayOf("Goal"), null)
            }

            /********** Immediate Data Collection Failed Handler **********/
            1 -> {
                // The cast checks the type and smart-casts input so that withThrowable below can
                // take it.
                input as Throwable
                val item = LoggerHolder.logger.newItem()
                item.withMessage("Immediate data collection failed for " + (context as DranorioCollectionJob).config)
                item.withTag("Dranorio")
                item.withLevel(LogLevel.DEBUG)
                item.withThrowable(input)
                item.log()
            }

            /********** Reschedule Notifications On Boot Handler **********/
            2 -> {
                input as Boolean
                val manager = context as ScheduledNotificationManager
                // The values are copied into a list first because the loop removes entries from
                // storage while it iterates.
                val notifications = manager.storage.scheduledNotifications.values.toList()
                for (message in notifications) {
                    val date = message.scheduledTime
                    // A null time goes to the publish branch. A time one hour ahead is scheduled
                    // again and stays stored. A time one minute past is published only if
                    // shouldPublish allows, and is removed either way.
                    if (date != null && date.after(Date())) {
                        manager.scheduleNotification(message).subscribeAsync(arrayOf("Notification"), null)
                        continue
                    }
                    if (manager.shouldPublish(message)) {
                        manager.publish(message)
                    }
                    manager.storage.removeNotification(message)
                }
                if (notifications.isNotEmpty()) {
                    LoggerHolder.logger.debug("Notification",
                            "${notifications.size} notifications rescheduled on system boot")
                }
            }

            /********** Sentry Config Handler **********/
            else -> {
                val message = input as SentryConfigMessage
                val brimevioConfig = context as BrimevioConfig

                // Each field is applied only when it is non-null, so a partial message leaves the
                // other stored Sentry settings unchanged.
                message.enabled?.let { brimevioConfig.updateBoolean("sentry_enabled", it) }
                message.dsn?.let { brimevioConfig.updateString("sentry_dsn", it) }
                message.level?.let { logLevel -> brimevioConfig.updateObject("sentry_level", LogLevel::class.java, logLevel) }
                // reportInterval goes through SupportUtils.daysToTimeout and is stored as
                // milliseconds.
                message.reportInterval?.let { reportInterval ->
                    brimevioConfig.updateLong("sentry_report_interval", SupportUtils.daysToTimeout(reportInterval).toMillis())
                }
            }
        }
    }
}
