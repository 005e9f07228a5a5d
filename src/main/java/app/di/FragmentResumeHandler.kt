package app.di

import android.app.Activity
import callbacks.FlowCallback
import co.brimevio.plus.analytics.AnalyticsException
import fragments.FragmentInfo
import messaging.ListMapper

/**
 * Builds the session flow updates on activity and fragment resume, selected by [kind].
 */
class FragmentResumeHandler(val sessionFlow: SessionFlowManager, val kind: Int) : f6.e_2<Any?, Any?> {
    override fun b(activity: Any?): Any {
        return when (kind) {
            
            0 -> {
                activity as Activity

                val callable = SessionFlowCallable(
                        sessionFlow, activity.javaClass.simpleName,
                        activity.intent.getStringExtra("brimevio_notif_message_id"), 0)
                val c = k6.c_2(callable, 1)
                c.d(FlowCallback(this, 1))
                        .e(SessionCallback(this, 0)).i()
            }
            
            1 -> {
                val result = activity as Pair<*, *>
                val fragment = result.first as FragmentInfo
                sessionFlow.updateFragmentFlow(fragment)
                    .d(FragmentUpdateLogger(this, fragment, 0))
                    .e(FragmentErrorLogger(this, fragment, 0)).i()
            }
            
            else -> {
                val result = activity as Pair<*, *>
                val fragment = result.first as FragmentInfo
                val sessionFlowShadow = sessionFlow
                // Assumes at least one recorded activity, since last() throws on an empty list.
                val k: c6.a_2 = if (sessionFlowShadow.activities.last().name != fragment.activityName) {
                    
                    val e = AnalyticsException("Invalid last activity", "Expected Activity" to
                            fragment.activityName, "Last Activity In Session" to sessionFlowShadow.activities.last().name)
                                k6.f_2(e, 0)

                } else if (!fragment.isTracked()) {
                    
                    // Untracked fragments skip the duration update.
                    k6.e_2.d
                } else {
                    // Searches the last activity's fragment flows, picks this fragment's list by
                    // id, maps it through ListMapper, then validates and updates its last entry.
                    val flows = sessionFlowShadow.findFragmentFlows(sessionFlowShadow.activities.last().fragmentFlows, fragment)
                    val mapped = o6.j_2(flows, FragmentFlowMapper(fragment))
                    val filtered = o6.j_2(mapped, ListMapper)
                    k6.g_2(o6.e_2(filtered, FragmentFlowValidator(sessionFlowShadow, fragment)))

                }


                // Kind 1 of the loggers reports a duration update rather than a newly added
                // fragment.
                k.d(FragmentUpdateLogger(this, fragment, 1)).e(FragmentErrorLogger(this, fragment, 1)).i()
            }
        }
    }
}
