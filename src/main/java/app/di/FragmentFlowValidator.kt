/*
 * Checks the fragment flow list it is given and, when the last entry's name matches the fragment,
 * adds the time elapsed since that entry's startTime to its duration and saves the activities. An
 * empty list or a name mismatch throws AnalyticsException instead.
 */
package app.di

import co.brimevio.plus.analytics.AnalyticsException
import co.brimevio.plus.analytics.session.SessionFragment
import fragments.FragmentInfo
import io.reactivex.functions.Consumer

class FragmentFlowValidator(val sessionFlow: SessionFlowManager, val fragment: FragmentInfo) : Consumer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(obj: Any) {
        val list = obj as List<SessionFragment>
        if (list.isEmpty()) {
            throw AnalyticsException("Empty fragmentFlow", "Activity" to fragment.activity, "Id" to fragment.fragmentId)
        } else if (list.last().name != fragment.fragmentName) {
            throw AnalyticsException("Wrong value as last seen fragment in fragmentFlow", "Expected Last Seen Fragment" to fragment.name, "Current" to list.last().name)
        } else {
            val lastFragment = list.last()
            // For example, with startTime 1000 and now 1600, the duration grows by 600; the entry
            // is changed in place and then saved through activities.
            lastFragment.duration += sessionFlow.clock.now() - list.last().startTime
            sessionFlow.activities.save()
        }
    }
}
