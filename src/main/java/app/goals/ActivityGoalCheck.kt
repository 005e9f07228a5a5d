package app.goals

import analytics.goal.ActivityReachGoalData
import analytics.goal.GoalChecker
import analytics.goal.GoalReachTask
import analytics.goal.ReachPair
import app.support.SupportUtils
import java.util.concurrent.Callable

/**
 * Checks whether the activity-reach [goal] has been reached once its view goals have been read
 * from the resumed activity: when every view goal holds, the goal is reported through [checker]
 * (GoalReachTask kind 0). [kind] 0 is the only check.
 */
class ActivityGoalCheck(val checker: GoalChecker, val goal: ActivityReachGoalData, val kind: Int) : Callable<Unit> {
    override fun call() {
        if (SupportUtils.allViewGoalsValid(goal.viewGoals)) {
            GoalReachTask(ReachPair(checker, goal), 0).call()
        }
    }
}
