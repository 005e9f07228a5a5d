package analytics.types

/**
 * The kind of view a view goal reads its value from: the text of a TextView or the checked state
 * of a Switch.
 */
enum class ViewGoalType {
    TEXT,
    SWITCH
}
