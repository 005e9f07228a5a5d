/*
 * Serves as both a predicate that keeps in-flight upstream entries and a mapper that casts button
 * click goal data to GoalEvent.
 */
package app.messagestore

import analytics.goal.ButtonClickGoalData
import analytics.goal.GoalEvent
import co.brimevio.plus.messaging.UpstreamMessageState
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class UpstreamFilters : Predicate<Any>, Function<Any, Any> {
    override fun test(t: Any): Boolean {
        // Non-entry input throws ClassCastException here instead of returning false.
        return (t as UpstreamMessageEntry).state is UpstreamMessageState.InFlight
    }

    override fun apply(t: Any): Any {
        return (t as ButtonClickGoalData) as GoalEvent
    }

    companion object {
        /**
         * Filter and mapper are separate instances, each able to test and to map.
         */
        val filter = UpstreamFilters()
        val mapper = UpstreamFilters()
    }
}
