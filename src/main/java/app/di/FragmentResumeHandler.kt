/*
 * Turns a resume event into a Completable that updates the session flow, chosen by kind. Kind 0
 * takes an Activity and records a visit through SessionFlowCallable, using the activity's simple
 * name and a notification message id extra. Kind 1 takes a Pair whose first element is a
 * FragmentInfo and delegates to updateFragmentFlow. Any other kind updates the duration of that
 * fragment's latest flow entry. Every branch logs errors through a callback and then swallows them
 * with onErrorComplete.
 */
package app.di

import android.app.Activity
import callbacks.FlowCallback
import co.brimevio.plus.analytics.AnalyticsException
import fragments.FragmentInfo
import io.reactivex.Completable
import io.reactivex.functions.Function

/**
 * Builds the session flow updates on activity and fragment resume, selected by [kind].
 */
class FragmentResumeHandler(val sessionFlow: SessionFlowManager, val kind: Int) : Function<Any?, Any?> {
    override fun apply(activity: Any): Any {
        return when (kind) {
            
            0 -> {
                activity as Activity

                // getStringExtra yields null when the launching intent carries no such extra, so
                // the callable may receive a null message id.
                val callable = SessionFlowCallable(
                        sessionFlow, activity.javaClass.simpleName,
                        activity.intent.getStringExtra("brimevio_notif_message_id"), 0)
                val addVisit = Completable.fromCallable(callable)
                addVisit.doOnComplete(FlowCallback(this, 1))
                        .doOnError(SessionCallback(this, 0)).onErrorComplete()
            }
            
            1 -> {
                val result = activity as Pair<*, *>
                val fragment = result.first as FragmentInfo
                sessionFlow.updateFragmentFlow(fragment)
                    .doOnComplete(FragmentUpdateLogger(this, fragment, 0))
                    .doOnError(FragmentErrorLogger(this, fragment, 0)).onErrorComplete()
            }
            
            else -> {
                val result = activity as Pair<*, *>
                val fragment = result.first as FragmentInfo
                val sessionFlowShadow = sessionFlow
                // The fragment must belong to the activity that is last in the flow; otherwise the
                // update fails with an error that names both.
                val durationUpdate: Completable = if (sessionFlowShadow.activities.last().name != fragment.activity) {
                    
                    val e = AnalyticsException("Invalid last activity", "Expected Activity" to
                            fragment.activityName, "Last Activity In Session" to sessionFlowShadow.activities.last().name)
                                Completable.error(e)

                } else if (!fragment.isTracked()) {
                    
                    // Untracked fragments complete without touching the flow.
                    Completable.complete()
                } else {
                    // Searches the last activity's fragment flows, picks this fragment's list by
                    // id (empty when missing), then validates and updates its last entry.
                    val flows = sessionFlowShadow.findFragmentFlows(sessionFlowShadow.activities.last().fragmentFlows, fragment)
                    val mapped = flows.map(FragmentFlowMapper(fragment))
                    mapped.doOnSuccess(FragmentFlowValidator(sessionFlowShadow, fragment)).ignoreElement()

                }


                // Kind 1 makes both loggers report a duration update rather than a flow update.
                durationUpdate.doOnComplete(FragmentUpdateLogger(this, fragment, 1)).doOnError(FragmentErrorLogger(this, fragment, 1)).onErrorComplete()
            }
        }
    }
}
