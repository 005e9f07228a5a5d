package app.di

import android.app.Activity
import callbacks.FlowCallback
import co.brimevio.plus.analytics.AnalyticsException
import fragments.FragmentInfo
import handlers.FragmentFlowCallback
import tracking.FragmentCallable

/**
 * Builds the session flow updates for activities and fragments, selected by [kind].
 */
class ActivityResumeHandler(val sessionFlow: SessionFlowManager, val kind: Int) : f6.e_2<Any, Any> {
    override fun b(activity: Any): Any {
        return when (kind) {
            
            0 -> {
                activity as Activity

                // Combines the prepared resume with a callable for this activity's simple name;
                // the callbacks log success or failure.
                val a = sessionFlow.prepareActivityResume()
                val sessionFlowShadow = SessionCallable(activity.javaClass.simpleName, 0)
                val c = k6.c_2(sessionFlowShadow, 1)
                k6.a_2(a, c).d(SessionCallback(this, 1)).e(FlowCallback(this, 2)).i()
            }
            
            1 -> {
                val result = activity as Pair<*, *>
                val fragment = result.first as FragmentInfo
                val toCheckedFuture = FragmentCallable(fragment, 2)
                // The same callback type, with the same kind, handles both success and error of
                // the fragment check.
                k6.c_2(toCheckedFuture, 1).d(FragmentFlowCallback(this, fragment, 0)).e(FragmentFlowCallback(this, fragment, 0)).i()
            }
            
            else -> {
                activity as Activity

                val sessionFlowShadow = sessionFlow
                val name = activity.javaClass.simpleName
                // The duration changes only when the flow is non-empty and its last activity has
                // this activity's simple name; otherwise the failure carries the mismatch details.
                val k: c6.a_2 = if (sessionFlowShadow.activities.isEmpty()) {
                    val e = AnalyticsException("SessionFlow is empty", "Activity Name" to name)

                    k6.f_2(e, 0)
                } else if (sessionFlowShadow.activities.last().name != name) {
                    val e = AnalyticsException("Wrong value as last seen activity in sessionFlow", "Expected Last Seen Activity" to name, "Last Activity In Session" to sessionFlowShadow.activities.last().name)
                    k6.f_2(e, 0)

                } else {
                    k6.c_2(ActivityDurationUpdater(sessionFlowShadow), 1)
                }


                // Both outcomes go through the same logging callbacks, whichever branch built the
                // step.
                k.d(SessionCallback(this, 2)).e(FlowCallback(this, 3)).i()
            }
        }
    }
}
