package app.di

import analytics.goal.GoalRegistry
import analytics.session.SessionFragmentInfo
import analytics.session.SessionStorage
import app.internal.BrimevioConfig
import app.messagestore.MessagingHub
import app.messagestore.SendPriority
import app.tasks.TaskScheduler
import brimevio.dispatch.GenericDispatcher
import cache.AppDetailsCollector
import co.brimevio.plus.BrimevioLifecycle
import co.brimevio.plus.analytics.AnalyticsException
import co.brimevio.plus.analytics.messages.upstream.SessionInfoMessage
import co.brimevio.plus.analytics.session.SessionFragment
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import utils.PersistentStorage

/** The time source of the session flow, in epoch millis. */
object Clock {
    fun now(): Long = System.currentTimeMillis()
}

/**
 * Keeps the analytics session: its id, the flow of [activities] visited in it with their fragment
 * flows, and the task that ends it once the app has been left for the "session_end_threshold".
 * Built by ComponentProvider; storage, lifecycle and taskRepository are plain parameters of its
 * signature and are not kept.
 */
class SessionFlowManager(
    val taskScheduler: TaskScheduler,
    val messagingHub: MessagingHub,
    storage: PersistentStorage,
    lifecycle: BrimevioLifecycle,
    val config: BrimevioConfig,
    val activities: SessionStorage,
    val sessionIdProvider: SessionIdProvider,
    val appDetails: AppDetailsCollector,
    taskRepository: PersistentStorage
) {
    val clock = Clock

    /**
     * A newly resumed activity starts with empty fragment funnels.
     */
    fun prepareActivityResume(): Completable = Completable.fromAction { GoalRegistry.fragmentGoals.clear() }

    /**
     * Adds a visit of the resumed [fragment] to its container's flow, under the last activity or,
     * for a nested fragment, under its parent's last visit. Fragments left out of the session are
     * skipped.
     */
    fun updateFragmentFlow(fragment: SessionFragmentInfo): Completable = Completable.defer {
        val activity = activities.lastOrNull()
        when {
            !fragment.shouldBeAddedToSession -> Completable.complete()
            activity == null || activity.name != fragment.activity -> Completable.error(
                AnalyticsException(
                    "Invalid last activity", "Expected Activity" to fragment.activity,
                    "Last Activity In Session" to activity?.name
                )
            )
            else -> findFragmentFlows(activity.fragmentFlows, fragment)
                .switchIfEmpty(Single.error(AnalyticsException("Parent fragment is missing in sessionFlow", "Fragment" to fragment.name)))
                .doOnSuccess { flows ->
                    flows.getOrPut(fragment.fragmentId) { mutableListOf() }.add(SessionFragment(fragment.name, clock.now()))
                    activities.save()
                }
                .ignoreElement()
        }
    }

    /**
     * The flows map that holds [fragment]'s container: [flows] itself for a fragment of the
     * activity, or the flows of its parent's last visit for a nested one; empty when the parent has
     * no visit.
     */
    fun findFragmentFlows(
        flows: MutableMap<String, MutableList<SessionFragment>>,
        fragment: SessionFragmentInfo
    ): Maybe<MutableMap<String, MutableList<SessionFragment>>> {
        val parent = fragment.parent ?: return Maybe.just(flows)
        return findFragmentFlows(flows, parent).flatMap { parentFlows ->
            val parentVisit = parentFlows[parent.fragmentId]?.lastOrNull()
            if (parentVisit == null) Maybe.empty() else Maybe.just(parentVisit.fragmentFlows)
        }
    }

    /**
     * Sends the ended session's flow, logs its end and starts a new session.
     */
    fun endSession() {
        if (activities.isNotEmpty()) {
            messagingHub.send(
                SessionInfoMessage(sessionIdProvider.sessionId, appDetails.getVersionName(), activities.toList()),
                SendPriority.SOON
            )
        }
        GenericDispatcher(this, 1).accept(null)
        SessionCallback(this, 0).run()
    }
}
