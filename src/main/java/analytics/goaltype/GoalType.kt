package analytics.goaltype

/**
 * The kinds of analytics goals; the name is the "goal_type" label of a goal's JSON.
 */
enum class GoalType {
    ACTIVITY_REACH,
    FRAGMENT_REACH,
    BUTTON_CLICK
}
