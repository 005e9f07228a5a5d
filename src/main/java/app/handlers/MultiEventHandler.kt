/*
 * Runs one of three event handlers chosen by caseId, and each one casts the untyped context and
 * input to its case's types. Case 0 builds a sequential Rx chain that feeds new goals into the
 * goal store. Case 1 cancels the session end detector work, and any other caseId handles a
 * geofence trigger. The geofence branch reads and updates the manager's per-ID trigger counts and
 * last trigger times, which carry its rate limit and trigger limit across calls.
 */
package app.handlers

import android.app.Activity
import io.reactivex.Scheduler
import co.brimevio.plus.analytics.messages.downstream.NewGoalMessage
import geofencing.GeofenceManager
import co.brimevio.plus.fcm.geofence.GeofenceException
import co.brimevio.plus.messaging.ParcelParseException
import analytics.goal.GoalStoreUpdater
import app.callbacks.GoalStoreCallback
import app.logging.Logs as LoggerHolder
import app.utils.rx.subscribeSafely as subscribeAsync
import app.di.SessionFlowManager
import app.threading.BrimevioSchedulers
import cache.TimeSpan
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Lambda

class MultiEventHandler(val context: Any, val caseId: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(input: Any?) {
        when (caseId) {
            /********** New Goals Event Handler **********/
            0 -> {
                val message = input as NewGoalMessage
                val goalManager = (context as GoalComponents).goalManager
                // Goals are merged in primary, secondary, tertiary order, and every stage below
                // walks this same list.
                val goals = ArrayList<Any>()
                goals.addAll(message.primaryGoals)
                goals.addAll(message.secondaryGoals)
                goals.addAll(message.tertiaryGoals)
                val store = goalManager.store

                val cpuThread: Scheduler = BrimevioSchedulers.cpu
                val inserter = Observable.fromIterable(goals)
                        .subscribeOn(cpuThread)
                        .observeOn(cpuThread)
                        .doOnNext(GoalStoreUpdater(store, 0)).ignoreElements()
                // andThen starts applyGoals only after every goal has passed through the first
                // updater. An error in any stage skips the later stages and the completion
                // callback. An empty list still runs applyGoals and the callback.
                val applied = inserter.andThen(store.applyGoals(goals))

                // This stage sets no scheduler of its own, so it runs on the thread where the
                // preceding stage completes.
                val evaluator = Observable.fromIterable(goals)
                        .doOnNext(GoalStoreUpdater(store, 1)).ignoreElements()

                applied.andThen(evaluator)
                        .doOnComplete(GoalStoreCallback(store, 0))
                        .subscribeAsync(arrayOf("Goal"), null)
            }

            /********** Session End Detector Cancellation **********/
            1 -> {
                input as Activity
                val taskScheduler = (context as SessionFlowManager).taskScheduler
                val taskName = "brimevio_session_end_detector"
                LoggerHolder.logger.trace("Task", "Canceling task: $taskName")
                val workManager = taskScheduler.workManager()
                // Without a WorkManager nothing is cancelled, even though the trace line above has
                // already been logged.
                if (workManager != null) {
                    workManager.cancelUniqueWork(taskName)
                }
            }

            /********** Geofence Trigger Handler **********/
            else -> {
                val geofenceId = input as String
                val logger = LoggerHolder.logger
                val item = logger.infoItem()
                item.withTag("Geofence")
                item.withMessage("a Geofence was triggered")
                item.withData("ID", geofenceId)
                item.log()

                val geofenceManager = context as GeofenceManager
                val message = geofenceManager.geofences[geofenceId]
                // A trigger for an unknown ID logs an error and removes that ID through
                // removeGeofence.
                if (message == null) {
                    logger.errorWithCause("Dranorio", "Geofence", "Geofence triggered but geofence data is missing",
                            GeofenceException("Geofence triggered but geofence data is missing", null),
                            "Id" to geofenceId)
                    geofenceManager.removeGeofence(geofenceId)
                } else {
                    val now = TimeSpan(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                    val lastTrigger = geofenceManager.lastTriggerTimes[geofenceId]
                    val rateLimit = message.rateLimit
                    // Example: with a 10-minute rate limit and the last accepted trigger 4 minutes
                    // ago, 4 is under 10, so this trigger is dropped. The count and last time stay
                    // unchanged, so the window still runs from the last accepted trigger. A first
                    // trigger, or one with no rate limit, always passes.
                    if (rateLimit != null && lastTrigger != null && now.minus(lastTrigger).compareTo(rateLimit) < 0) {
                        logger.warn("Dranorio", "Geofence",
                                "Geofence triggered but will be prevented due to rate limit.",
                                "Id" to geofenceId)
                    } else {
                        val count = geofenceManager.triggerCounts[geofenceId] ?: 0
                        // Negative limits mean no limit
                        val triggerLimit = message.triggerLimit?.takeIf { it >= 0 }
                        // With a limit of 3, triggers that see counts 0, 1 and 2 are delivered.
                        // The fourth sees 3, so it removes the geofence and returns without
                        // delivering. A limit of 0 removes the geofence on the first trigger.
                        if (triggerLimit != null && count >= triggerLimit) {
                            geofenceManager.removeGeofence(geofenceId)
                            if (count >= triggerLimit) {
                                logger.warn("Dranorio", "Geofence",
                                        "Geofence triggered but it's trigger limit has been reached.",
                                        "Id" to geofenceId)
                                return
                            }
                        }
                        // Count and time are recorded before the content is handled, so a trigger
                        // whose content fails to parse still counts toward both limits.
                        val newCount = count + 1
                        geofenceManager.triggerCounts[geofenceId] = newCount
                        geofenceManager.lastTriggerTimes[geofenceId] = now
                        logger.info("Dranorio", "Geofence", "Geofence has been triggered",
                                "Id" to geofenceId, "Count" to newCount)
                        try {
                            geofenceManager.hub.handleParcel(message.content)
                        } catch (e: ParcelParseException) {
                            LoggerHolder.logger.errorWithMessage("Dranorio", "Geofence",
                                    "Could not parse geofence content", e)
                        }
                    }
                }
            }
        }
    }
}
