package co.brimevio.plus.internal

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import analytics.goal.ActivityReachGoalData
import analytics.goal.GoalHandlers
import analytics.session.SessionFragmentInfo
import app.core.CrossProcessLock
import app.di.ActivityResumeHandler
import app.di.FragmentResumeHandler
import app.di.SessionCallback
import app.di.SessionFlowManager
import app.handlers.MultiEventHandler
import app.threading.BrimevioSchedulers
import app.utils.rx.subscribeSafely
import config.ComponentRegistry
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Feeds the session flow from the app's lifecycle: each activity and fragment resume and pause runs
 * the matching app.di session handler on the SDK thread, in the order the events come. An activity
 * resume also cancels the pending session-end detection and checks the activity's reach goals,
 * and a pause schedules the detection again.
 */
class SessionTracker(private val sessionFlow: SessionFlowManager) :
    FragmentManager.FragmentLifecycleCallbacks(), Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        (activity as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(this, true)
    }

    override fun onActivityResumed(activity: Activity) {
        MultiEventHandler(sessionFlow, 1).invoke(activity)
        onSdkThread { FragmentResumeHandler(sessionFlow, 0).apply(activity) }
        onSdkThread { ActivityResumeHandler(sessionFlow, 0).apply(activity) }
        onSdkThread { checkActivityGoals(activity) }
    }

    /**
     * Once the resumed activity is in the funnel, checks each activity-reach goal of it
     * (CrossProcessLock kind 1: reads its view goals, then reports it when they hold), with the
     * goal handlers start-up registered.
     */
    private fun checkActivityGoals(activity: Activity): Completable {
        val goals = ComponentRegistry.instance.getComponent(GoalHandlers::class.java) ?: return Completable.complete()
        val reachGoals = goals.store.definedGoalsDataSet.keys.toList().filterIsInstance<ActivityReachGoalData>()
            .filter { it.activityName == activity.javaClass.simpleName }
        return Observable.fromIterable(reachGoals)
            .concatMapCompletable { CrossProcessLock(goals, activity, GOAL_CHECK_KIND).apply(it) as Completable }
    }

    override fun onActivityPaused(activity: Activity) {
        onSdkThread { ActivityResumeHandler(sessionFlow, 2).apply(activity) }
        SessionCallback(sessionFlow, 1).accept(activity)
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        val info = infoOf(f) ?: return
        onSdkThread { FragmentResumeHandler(sessionFlow, 1).apply(info to f) }
        onSdkThread { ActivityResumeHandler(sessionFlow, 1).apply(info to f) }
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        val info = infoOf(f) ?: return
        onSdkThread { FragmentResumeHandler(sessionFlow, 2).apply(info to f) }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * The handlers read and change the session flow, so they are built and run on the single SDK
     * thread.
     */
    private fun onSdkThread(step: () -> Any) {
        Completable.defer { step() as Completable }
            .subscribeOn(BrimevioSchedulers.brimevioThread)
            .subscribeSafely(arrayOf("Session"))
    }

    /**
     * A fragment is known by the id name of its container (as goals name it); one with no named
     * container, or inside such a fragment, is not part of the flow.
     */
    private fun infoOf(fragment: Fragment): SessionFragmentInfo? {
        if (fragment.id == 0) return null
        val parent = fragment.parentFragment?.let { infoOf(it) ?: return null }
        val containerName = try {
            fragment.resources.getResourceEntryName(fragment.id)
        } catch (e: Resources.NotFoundException) {
            return null
        }
        return SessionFragmentInfo(fragment.javaClass.simpleName, fragment.requireActivity().javaClass.simpleName, containerName, parent)
    }

    private companion object {
        /** CrossProcessLock's activity-goal check (first: GoalHandlers, second: the activity). */
        const val GOAL_CHECK_KIND = 1
    }
}
