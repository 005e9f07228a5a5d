package co.brimevio.plus.analytics.goal

import analytics.goal.Goal
import analytics.goaltype.GoalType
import analytics.types.ViewGoalType

/**
 * Reached when the activity named [activityClassName] is resumed and all its [viewGoals] hold.
 */
data class ActivityReachGoal(
    override val name: String,
    override val activityClassName: String,
    override val viewGoals: List<ViewGoal> = emptyList()
) : Goal() {
    override val goalType get() = GoalType.ACTIVITY_REACH
}

/**
 * Reached when the fragment described by [fragmentInfo] starts in its activity.
 */
data class FragmentReachGoal(
    override val name: String,
    override val activityClassName: String,
    val fragmentInfo: GoalMessageFragmentInfo,
    override val viewGoals: List<ViewGoal> = emptyList()
) : Goal() {
    override val goalType get() = GoalType.FRAGMENT_REACH
}

/**
 * Reached when the button with resource id name [buttonId] is clicked, in the activity or in the
 * fragment described by [fragmentInfo].
 */
data class ButtonClickGoal(
    override val name: String,
    override val activityClassName: String,
    val buttonId: String,
    val fragmentInfo: GoalMessageFragmentInfo? = null,
    override val viewGoals: List<ViewGoal> = emptyList()
) : Goal() {
    override val goalType get() = GoalType.BUTTON_CLICK
}

/**
 * A view whose value is reported with a goal; the goal holds only if the value matches one of the
 * [targetValues] (an empty list accepts any value).
 */
data class ViewGoal(
    val viewType: ViewGoalType,
    val targetValues: List<ViewGoalTargetValue>,
    val viewId: String,
    val activityClassName: String,
    val fragmentInfo: GoalMessageFragmentInfo? = null
)

data class ViewGoalTargetValue(val targetValue: String, val ignoreCase: Boolean = false)

/**
 * A goal's fragment: its class name, the obfuscated class name per app version code, and the
 * resource id name of its container.
 */
data class GoalMessageFragmentInfo(
    val actualName: String,
    val obfuscatedNames: Map<Long, String>,
    val fragmentId: String
)
