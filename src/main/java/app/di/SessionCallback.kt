/*
 * Acts as both the Action and the Consumer for session-flow streams, with kind deciding how target
 * is cast and what runs. As an Action, kind 0 resets the session: it clears activities, assigns a
 * new id from IdGenerator.generate(16) and clears the activity goals. Other Action kinds log
 * progress from an ActivityResumeHandler. As a Consumer, the kinds log errors or outgoing parcels,
 * and kind 1 schedules the session-end detector.
 */
package app.di

import co.brimevio.plus.analytics.AnalyticsException
import co.brimevio.plus.analytics.tasks.SessionEndDetectorTask
import app.logging.Logs as Logging
import app.messagestore.MessageBatch
import messaging.ParcelSender
import app.support.SupportUtils.Companion.hoursToTimeout as hours
import app.support.SupportUtils.Companion.millisToTimeout as millis
import analytics.goal.GoalRegistry
import app.utils.IdGenerator
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Completion and error callbacks of the session flow, selected by [kind].
 */
class SessionCallback(val target: Any, val kind: Int) : Action, Consumer<Any> {
    override fun run() {
        when (kind) {
            
            0 -> {
                (target as SessionFlowManager).activities.clear()
                val provider = (target as SessionFlowManager).sessionIdProvider
                val s = IdGenerator.generate(16)
                provider.sessionId = s
                GoalRegistry.activityGoals.clear()
            }
            
            1 -> {
                val manager = (target as ActivityResumeHandler).sessionFlow
                // Reads the last activity goal, so GoalRegistry.activityGoals must not be empty
                // when this runs.
                Logging.logger.debug("Session", "Reached a new activity in session", "Session Id" to manager.sessionIdProvider.sessionId,
                        "Activity" to GoalRegistry.activityGoals.last())
            }
            
            else -> {
                val manager = (target as ActivityResumeHandler).sessionFlow
                Logging.logger.trace("Session", "Activity duration was updated in the sessionFlow", "Session Id" to manager.sessionIdProvider.sessionId,
                        "Activity" to manager.activities.last().name, "Duration" to manager.activities.last().duration)
            }
        }
    }

    override fun accept(obj: Any) {
        when (kind) {
            
            0 -> {
                val th = obj as Throwable
                // The spread adds an AnalyticsException's data pairs to the log entry; other
                // throwables add none.
                Logging.logger.error("Session", "Error trying to update session flow on activity resume", th,
                        "Session Id" to (target as FragmentResumeHandler).sessionFlow.sessionIdProvider.sessionId,
                        *((th as? AnalyticsException)?.data ?: emptyArray()))
            }
            
            1 -> {
                val manager = target as SessionFlowManager
                // A negative threshold means none is configured
                val threshold = manager.config.getLong("session_end_threshold", -1L).takeIf { it >= 0L }
                manager.taskScheduler.scheduleTask(SessionEndDetectorTask.Options,
                        initialDelay = if (threshold != null) millis(threshold) else hours(8L))
            }
            
            2 -> {
                val th = obj as Throwable
                // In this kind, target is the map of tags whose subscription failed.
                Logging.logger.error("Tag", "Subscribing to tags failed", th,
                        "Tags" to (target as Map<*, *>))
            }
            
            else -> {
                val parcel = obj as MessageBatch
                // The parcel is serialized with the sender's own adapter, and the logged size is
                // the length of that JSON string.
                val stringKey = ((target as SessionCallable).captured as ParcelSender).parcelAdapter.toJson(parcel)
                Logging.logger.debug("Messaging", "Sending parcel", "Parcel" to stringKey, "Size" to stringKey.length, "Id" to parcel.parcelId)
            }
        }
    }
}
