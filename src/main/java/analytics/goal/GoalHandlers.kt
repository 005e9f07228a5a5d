package analytics.goal

import analytics.goaltype.GoalType
import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import app.di.SessionIdProvider
import app.dispatch.TaskDispatcher
import app.messagestore.MessagingHub
import app.messagestore.SendPriority
import app.notify.ActionTask
import app.support.SupportUtils
import co.brimevio.plus.analytics.messages.upstream.GoalReachedMessage
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Reports reached goals upstream, tagged with the analytics session id.
 */
class GoalChecker(val sessionIdProvider: SessionIdProvider, val postOffice: MessagingHub)

/**
 * The goal handling of the analytics module: the goal [store], the [goalChecker] that reports
 * reached goals, and the handlers run on activity resume, fragment start and goal-button clicks.
 */
class GoalHandlers(val store: GoalStore, val goalChecker: GoalChecker) {
    val activityGoalHandler = ActivityGoalHandler()
    val viewGoalHandler = ViewGoalHandler()
    val buttonGoalHandler = ButtonGoalHandler()

    inner class ActivityGoalHandler {
        /**
         * Reads the current values of the view goals of the activity-reach goals of [activityName]
         * from the resumed [activity].
         */
        fun handleGoal(activityName: String, activity: Activity): Completable = readViewGoals(
            store.definedGoalsDataSet.keys.filterIsInstance<ActivityReachGoalData>()
                .filter { it.getActivityName() == activityName }.flatMap { it.viewGoals },
            TaskDispatcher(activity, 1)
        )
    }

    inner class ViewGoalHandler {
        /** Reads the current values of [viewGoals] from the views of [fragment]. */
        fun updateViewGoals(viewGoals: List<ViewGoalData>, fragment: Fragment): Completable =
            readViewGoals(viewGoals, TaskDispatcher(fragment, 2))
    }

    inner class ButtonGoalHandler {
        /**
         * Reports a clicked goal button as a reached goal when all its view goals hold.
         */
        fun onGoalReached(goal: ButtonClickGoalData): Completable = Completable.fromAction {
            if (SupportUtils.allViewGoalsValid(goal.viewGoalDataList)) {
                val message = GoalReachedMessage(
                    goalChecker.sessionIdProvider.sessionId,
                    GoalType.BUTTON_CLICK,
                    goal.getActivityName(),
                    SupportUtils.extractCurrentValues(goal.viewGoalDataList),
                    SupportUtils.erroredViewGoals(goal.viewGoalDataList),
                    GoalRegistry.activityGoals.toList(),
                    emptyList()
                )
                goalChecker.postOffice.send(message, SendPriority.SOON)
            }
        }
    }

    /**
     * Finds each view goal's view with [viewFinder] (TaskDispatcher mode 1 for an activity, 2 for a
     * fragment) and stores the view's value in the view goal.
     */
    private fun readViewGoals(viewGoals: List<ViewGoalData>, viewFinder: TaskDispatcher): Completable =
        Observable.fromIterable(viewGoals).concatMapCompletable { viewGoal ->
            (viewFinder.apply(viewGoal) as Single<*>).flatMapCompletable { view ->
                Completable.fromCallable(ActionTask(viewGoal, view, 2))
            }
        }
}

/** An activity-reach goal reached in the session, reported by GoalReachTask kind 0. */
class ReachPair(val handler: GoalChecker, val data: ActivityReachGoalData)

/** A fragment-reach goal reached in the fragment container [tag], reported by GoalReachTask kind 1. */
class FragmentReachPair(val handler: GoalChecker, val data: FragmentReachGoalData, val tag: String)

/**
 * The click listener of the button of [goal], in [fragment]: a click runs the button's own
 * listener and reports the goal (ParcelSendFailureHandler kind 0).
 */
class GoalButtonClickListener(
    val goalProcessManager: GoalHandlers,
    val goal: ButtonClickGoalData,
    val fragment: Fragment,
    private val ownListener: View.OnClickListener?
) : View.OnClickListener {
    override fun onClick(v: View) = ParcelSendFailureHandler(this, ownListener, v, 0).invoke()
}
