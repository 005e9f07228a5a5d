package analytics.goal

import io.reactivex.functions.Consumer

/**
 * Steps of updating the [store] with a new goal: kind 0 drops an older goal of the same name,
 * any other kind builds the new goal's runtime data.
 */
class GoalStoreUpdater(val store: GoalStore, val kind: Int) : Consumer<Any> {
    override fun accept(item: Any) {
        val goal = item as Goal
        if (kind == 0) store.removeGoal(goal.name) else store.addGoalData(goal)
    }
}
