package co.brimevio.plus.analytics.messages.downstream

import analytics.goal.Goal
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** Downstream message types of the analytics module. */
object GoalMessageTypes {
    /** Downstream: goals to add or update ([NewGoalMessage]) */
    const val NEW_GOALS = 29
    /** Downstream: goals to remove ([RemoveGoalMessage]) */
    const val REMOVE_GOALS = 30
}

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

/**
 * Reads and writes [NewGoalMessage]; each goal's subtype is picked by its "goal_type" (the Goal
 * adapter of GoalAdapterConfigurator). A missing tier reads as empty.
 */
class NewGoalMessageJsonAdapter(moshi: Moshi) : MapJsonAdapter<NewGoalMessage>() {
    private val goalsAdapter: JsonAdapter<List<Goal>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Goal::class.java))

    private fun goals(value: Any?): List<Goal> = value?.let { goalsAdapter.fromJsonValue(it) } ?: emptyList()

    override fun fromMap(map: Map<String, Any?>) =
        NewGoalMessage(goals(map["primary_goals"]), goals(map["secondary_goals"]), goals(map["tertiary_goals"]))

    override fun toMap(value: NewGoalMessage): Map<String, Any?> = linkedMapOf(
        "primary_goals" to goalsAdapter.toJsonValue(value.primaryGoals),
        "secondary_goals" to goalsAdapter.toJsonValue(value.secondaryGoals),
        "tertiary_goals" to goalsAdapter.toJsonValue(value.tertiaryGoals)
    )
}

/** Reads and writes [RemoveGoalMessage]; the names are under "goal_names". */
class RemoveGoalMessageJsonAdapter : MapJsonAdapter<RemoveGoalMessage>() {
    override fun fromMap(map: Map<String, Any?>) = RemoveGoalMessage(
        (map["goal_names"] as? List<*> ?: throw JsonDataException("Required value 'goal_names' missing"))
            .map { it.toString() }.toSet()
    )

    override fun toMap(value: RemoveGoalMessage): Map<String, Any?> = mapOf("goal_names" to value.goalNames.toList())
}
