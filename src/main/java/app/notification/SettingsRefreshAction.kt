package app.notification

import kotlin.jvm.internal.Lambda

/**
 * Calls secondaryCallback() on the held ActionSpec each time it is invoked, discarding the result.
 */
class SettingsRefreshAction(@JvmField val s: ActionSpec) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() { (s.secondaryCallback()) }
}
