package app.di

import analytics.goal.GoalRegistry
import co.brimevio.plus.analytics.session.SessionActivity
import java.util.concurrent.Callable

/**
 * Kind 0 adds the activity named [captured] to the session's activity funnel.
 */
class SessionCallable(val captured: Any?, val kind: Int) : Callable<Any> {
    override fun call(): Any {
        GoalRegistry.activityGoals.add(captured as String)
        return Unit
    }
}

/**
 * Adds a visit of the resumed activity [activityName] to the session [flow], with the id of the
 * notification that opened it, if any.
 */
class SessionFlowCallable(
    val flow: SessionFlowManager,
    val activityName: String,
    val notifMessageId: String?,
    val kind: Int
) : Callable<Any> {
    override fun call(): Any {
        flow.activities.add(SessionActivity(activityName, flow.clock.now(), sourceNotifMessageId = notifMessageId))
        flow.activities.save()
        return Unit
    }
}
