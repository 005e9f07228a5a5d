package app.di

import java.util.concurrent.Callable

/**
 * Update the part of session flow that corresponds to a visited activity
 */
class ActivityDurationUpdater(val sessionFlow: SessionFlowManager) : Callable<Any> {
    override fun call(): Any {
        val activity = sessionFlow.activities.last()
        // Adds the time since the last activity started to its duration, then persists the flow.
        activity.duration += sessionFlow.clock.now() - sessionFlow.activities.last().startTime
        sessionFlow.activities.save()
        return Unit
    }
}
