/*
 * Turns a value emitted on resume into a Completable that updates the session flow, with the
 * branch picked by kind. Kind 0 treats the value as an Activity and records it after the manager's
 * resume preparation. Kind 1 treats it as a Pair whose first element is a FragmentInfo. Any other
 * kind updates the duration of the last activity. Each branch passes this handler to its
 * completion and error callbacks, then swallows errors so the outer stream keeps running.
 */
package app.di

import android.app.Activity
import callbacks.FlowCallback
import co.brimevio.plus.analytics.AnalyticsException
import fragments.FragmentInfo
import handlers.FragmentFlowCallback
import tracking.FragmentCallable
import io.reactivex.Completable
import io.reactivex.functions.Function

/**
 * Builds the session flow updates for activities and fragments, selected by [kind].
 */
class ActivityResumeHandler(val sessionFlow: SessionFlowManager, val kind: Int) : Function<Any, Any> {
    override fun apply(activity: Any): Any {
        return when (kind) {
            
            0 -> {
                activity as Activity

                // andThen subscribes to addToGoalActivities only after prepareResume completes, so
                // the resume preparation always runs first.
                val prepareResume = sessionFlow.prepareActivityResume()
                val goalActivityCallable = SessionCallable(activity.javaClass.simpleName, 0)
                val addToGoalActivities = Completable.fromCallable(goalActivityCallable)
                // onErrorComplete turns a failure into completion after doOnError has seen it, so
                // the returned Completable never errors.
                prepareResume.andThen(addToGoalActivities).doOnComplete(SessionCallback(this, 1)).doOnError(FlowCallback(this, 2)).onErrorComplete()
            }
            
            1 -> {
                val result = activity as Pair<*, *>
                val fragment = result.first as FragmentInfo
                val toCheckedFuture = FragmentCallable(fragment, 2)
                Completable.fromCallable(toCheckedFuture).doOnComplete(FragmentFlowCallback(this, fragment, 0)).doOnError(FragmentFlowCallback(this, fragment, 0)).onErrorComplete()
            }
            
            else -> {
                activity as Activity

                val sessionFlowShadow = sessionFlow
                val name = activity.javaClass.simpleName
                // An empty flow or a name mismatch becomes Completable.error, so
                // ActivityDurationUpdater only runs when the resumed activity is the last one
                // recorded. For example, if the last entry is "A" and the resumed class is "B",
                // the error carries both names.
                val durationUpdate: Completable = if (sessionFlowShadow.activities.isEmpty()) {
                    val e = AnalyticsException("SessionFlow is empty", "Activity Name" to name)

                    Completable.error(e)
                } else if (sessionFlowShadow.activities.last().name != name) {
                    val e = AnalyticsException("Wrong value as last seen activity in sessionFlow", "Expected Last Seen Activity" to name, "Last Activity In Session" to sessionFlowShadow.activities.last().name)
                    Completable.error(e)

                } else {
                    Completable.fromCallable(ActivityDurationUpdater(sessionFlowShadow))
                }


                // SessionCallback kind 2 logs the new duration, read back from the last activity.
                durationUpdate.doOnComplete(SessionCallback(this, 2)).doOnError(FlowCallback(this, 3)).onErrorComplete()
            }
        }
    }
}
