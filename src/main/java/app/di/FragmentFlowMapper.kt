package app.di

import co.brimevio.plus.analytics.session.SessionFragment
import fragments.FragmentInfo
import io.reactivex.functions.Function

class FragmentFlowMapper(val fragment: FragmentInfo) : Function<Map<*, *>, List<SessionFragment>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(map: Map<*, *>): List<SessionFragment> {
        // Picks this fragment's flow by its container id; empty when the map has no entry for it.
        return map[fragment.fragmentId] as List<SessionFragment>? ?: emptyList()
    }
}
