package app.di

import co.brimevio.plus.analytics.session.SessionFragment
import fragments.FragmentInfo

class FragmentFlowMapper(val fragment: FragmentInfo) : f6.e_2<Map<*, *>, List<SessionFragment>?> {
    @Suppress("UNCHECKED_CAST")
    override fun b(map: Map<*, *>): List<SessionFragment>? {
        // Picks this fragment's flow by its id; null when the map has no entry for it.
        return map[fragment.id] as List<SessionFragment>?
    }
}
