package analytics.goal

import analytics.goaltype.GoalType
import co.brimevio.plus.analytics.goal.ViewGoal

/**
 * An analytics goal as defined by the server. Subtypes are told apart by the "goal_type" JSON
 * field (see GoalAdapterConfigurator).
 */
abstract class Goal {
    abstract val goalType: GoalType
    abstract val name: String
    abstract val activityClassName: String
    abstract val viewGoals: List<ViewGoal>
}
