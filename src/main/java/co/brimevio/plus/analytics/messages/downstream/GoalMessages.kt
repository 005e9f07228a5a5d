package co.brimevio.plus.analytics.messages.downstream

import analytics.goal.Goal

/**
 * New or updated analytics goals, in three priority tiers.
 */
class NewGoalMessage(
    val primaryGoals: List<Goal> = emptyList(),
    val secondaryGoals: List<Goal> = emptyList(),
    val tertiaryGoals: List<Goal> = emptyList()
)

/**
 * Asks to remove the analytics goals with these names.
 */
class RemoveGoalMessage(val goalNames: Set<String>)
