package analytics.goal

import analytics.session.GoalFragmentInfo
import analytics.types.ViewGoalType
import co.brimevio.plus.analytics.goal.ViewGoalTargetValue

/**
 * The runtime form of a view goal of the goal [name]. [currentValue] holds the value last read
 * from the view, or "stat_error_view_goal" when the view could not be read.
 */
class ViewGoalData(
    val name: String,
    val goalType: ViewGoalType,
    val targetValues: List<ViewGoalTargetValue>,
    val viewId: String,
    val activityName: String,
    val goalFragmentInfo: GoalFragmentInfo?,
    var currentValue: String? = null
) {
    val fragmentInfo get() = goalFragmentInfo
    val type get() = goalType
    var value: String?
        get() = currentValue
        set(value) { currentValue = value }

    override fun toString() = "ViewGoalData(name=$name, viewId=$viewId, activity=$activityName, " +
        "fragment=$goalFragmentInfo, value=$currentValue)"
}

/** The runtime form of an activity-reach goal. */
class ActivityReachGoalData(
    override val name: String,
    @get:JvmName("activity") val activityName: String,
    val viewGoals: List<ViewGoalData>
) : GoalEvent() {
    override fun getActivityName() = activityName
    override fun getEventName() = name
}

/** The runtime form of a fragment-reach goal. */
class FragmentReachGoalData(
    override val name: String,
    @get:JvmName("activity") val activityName: String,
    val goalFragmentInfo: GoalFragmentInfo,
    val viewGoalDataList: List<ViewGoalData>
) : GoalEvent() {
    override fun getActivityName() = activityName
    override fun getEventName() = name
}

/** The runtime form of a button-click goal; [goalFragmentInfo] is null for a button of the activity. */
class ButtonClickGoalData(
    override val name: String,
    private val activity: String,
    val buttonId: String,
    val goalFragmentInfo: GoalFragmentInfo?,
    val viewGoalDataList: List<ViewGoalData>
) : GoalEvent() {
    override fun getActivityName() = activity
    override fun getEventName() = name
}
