package analytics.goal

/**
 * The funnels reported with reached goals: the simple names of the activities reached in the
 * session, in order, and per fragment container key the names of the fragments reached in it.
 */
object GoalRegistry {
    val activityGoals: MutableList<String> = mutableListOf()
    val fragmentGoals: MutableMap<String, MutableList<String>> = mutableMapOf()
}
