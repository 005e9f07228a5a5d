package co.brimevio.plus.internal

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import analytics.goal.ActivityReachGoalData
import analytics.goal.ButtonClickGoalData
import analytics.goal.FragmentGoalErrorHandler
import analytics.goal.FragmentReachGoalData
import analytics.goal.FragmentReachPair
import analytics.goal.GoalButtonClickListener
import analytics.goal.GoalEvent
import analytics.goal.GoalHandlers
import analytics.goal.GoalReachTask
import analytics.session.SessionFragmentInfo
import app.core.CrossProcessLock
import app.di.ActivityResumeHandler
import app.di.FragmentResumeHandler
import app.di.SessionCallback
import app.di.SessionFlowManager
import app.handlers.MultiEventHandler
import app.support.SupportUtils
import app.threading.BrimevioSchedulers
import app.utils.rx.subscribeSafely
import brimevio.dispatch.GenericDispatcher
import config.ComponentRegistry
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer

/**
 * Feeds the session flow from the app's lifecycle: each activity and fragment resume and pause runs
 * the matching app.di session handler on the SDK thread, in the order the events come. An activity
 * resume also cancels the pending session-end detection and checks the activity's reach goals,
 * and a pause schedules the detection again. A fragment resume checks the fragment's reach goals
 * and a fragment pause reads its view goals. On activity and fragment resume the goal buttons get
 * their click listeners.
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
        setGoalButtons(activity.window.decorView, { it.getActivityName() == activity.javaClass.simpleName }, GenericDispatcher(activity, 0))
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
        onSdkThread { checkFragmentGoals(info, f) }
        setGoalButtons(f.view, FragmentGoalErrorHandler(info, 0)::test, FragmentGoalErrorHandler(info, 0))
    }

    /**
     * Once the resumed fragment is in its container's funnel, checks each fragment-reach goal that
     * matches it (FragmentGoalErrorHandler kind 1): reads the goal's view goals from [fragment],
     * then reports it when they hold (GoalReachTask kind 1).
     */
    private fun checkFragmentGoals(info: SessionFragmentInfo, fragment: Fragment): Completable {
        val goals = ComponentRegistry.instance.getComponent(GoalHandlers::class.java) ?: return Completable.complete()
        val matcher = FragmentGoalErrorHandler(info, 1)
        val reachGoals = goals.store.definedGoalsDataSet.keys.filter(matcher::test).map { it as FragmentReachGoalData }
        return Observable.fromIterable(reachGoals).concatMapCompletable { goal ->
            goals.viewGoalHandler.updateViewGoals(goal.viewGoalDataList, fragment).andThen(Completable.fromAction {
                if (SupportUtils.allViewGoalsValid(goal.viewGoalDataList)) {
                    GoalReachTask(FragmentReachPair(goals.goalChecker, goal, info.key), 1).call()
                }
            })
        }.doOnError(matcher).onErrorComplete()
    }

    /**
     * Gives each goal button of the goals that [select] picks (read on the SDK thread), found by
     * its id under [root], the click listener that reports the click and still runs the button's
     * own listener; a button that has it already keeps it. [onError] logs a button that can't get it.
     */
    private fun setGoalButtons(root: View?, select: (GoalEvent) -> Boolean, onError: Consumer<in Throwable>) {
        val goals = ComponentRegistry.instance.getComponent(GoalHandlers::class.java) ?: return
        if (root == null) return
        Single.fromCallable { goals.store.definedGoalsDataSet.keys.filter(select).filterIsInstance<ButtonClickGoalData>() }
            .subscribeOn(BrimevioSchedulers.brimevioThread)
            .observeOn(BrimevioSchedulers.ui)
            .flatMapObservable { Observable.fromIterable(it) }
            .concatMapCompletable { goal ->
                Completable.fromAction {
                    val id = root.resources.getIdentifier(goal.buttonId, "id", root.context.packageName)
                    val button = root.findViewById<View>(id) ?: return@fromAction
                    val own = SupportUtils.getOnClickListener(button)
                    if (own !is GoalButtonClickListener) {
                        button.setOnClickListener(GoalButtonClickListener(goals, goal, FragmentManager.findFragment(button), own))
                    }
                }.doOnError(onError).onErrorComplete()
            }
            .subscribeSafely(arrayOf("Goal"))
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        val info = infoOf(f) ?: return
        onSdkThread { FragmentResumeHandler(sessionFlow, 2).apply(info to f) }
        onSdkThread { updateFragmentViewGoals(info, f) }
    }

    /** Reads the view goals of the paused fragment (FragmentGoalErrorHandler kind 2) from its views. */
    private fun updateFragmentViewGoals(info: SessionFragmentInfo, fragment: Fragment): Completable {
        val goals = ComponentRegistry.instance.getComponent(GoalHandlers::class.java) ?: return Completable.complete()
        val matcher = FragmentGoalErrorHandler(info, 2)
        return goals.viewGoalHandler.updateViewGoals(goals.store.definedViewGoalsDataSet.keys.filter(matcher::test), fragment)
            .doOnError(matcher).onErrorComplete()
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
        // Goals name a fragment by its class's canonical name (see SupportUtils.extractView).
        return SessionFragmentInfo(fragment.javaClass.canonicalName ?: fragment.javaClass.name,
            fragment.requireActivity().javaClass.simpleName, containerName, parent)
    }

    private companion object {
        /** CrossProcessLock's activity-goal check (first: GoalHandlers, second: the activity). */
        const val GOAL_CHECK_KIND = 1
    }
}
