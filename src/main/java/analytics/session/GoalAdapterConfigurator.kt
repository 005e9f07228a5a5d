/*
 * Registers Goal's three subtypes with Moshi. It builds one RuntimeJsonAdapterFactory for Goal
 * with "goal_type" as its label name, registers ActivityReachGoal, FragmentReachGoal and
 * ButtonClickGoal each with its own adapter factory, and adds it to the builder. It is shaped as
 * (Moshi.Builder) -> Unit so it can be applied to a builder directly.
 */
package analytics.session

import analytics.goal.ActivityReachGoalAdapterFactory
import analytics.goal.ButtonClickGoalAdapterFactory
import analytics.goal.FragmentReachGoalAdapterFactory
import analytics.goal.Goal
import analytics.goaltype.GoalType
import co.brimevio.plus.analytics.goal.ActivityReachGoal
import co.brimevio.plus.analytics.goal.ButtonClickGoal
import co.brimevio.plus.analytics.goal.FragmentReachGoal
import co.brimevio.plus.utils.moshi.RuntimeJsonAdapterFactory
import com.squareup.moshi.Moshi

internal object GoalAdapterConfigurator : (Moshi.Builder) -> Unit {
    override fun invoke(builder: Moshi.Builder) {
        val factory = RuntimeJsonAdapterFactory(Goal::class.java, "goal_type")
        // Each subtype is registered under its GoalType's toString(), so renaming a GoalType
        // constant changes the label registered for that subtype.
        factory.registerSubtype(GoalType.ACTIVITY_REACH.toString(), ActivityReachGoal::class.java, ActivityReachGoalAdapterFactory)
        factory.registerSubtype(GoalType.FRAGMENT_REACH.toString(), FragmentReachGoal::class.java, FragmentReachGoalAdapterFactory)
        factory.registerSubtype(GoalType.BUTTON_CLICK.toString(), ButtonClickGoal::class.java, ButtonClickGoalAdapterFactory)

        // Moshi only includes factories added before build(), so this must run first.
        builder.add(factory)
    }
}
