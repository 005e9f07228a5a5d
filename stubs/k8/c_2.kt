package k8

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * Stand-in for kotlinx.coroutines' internal ContextScope: a scope over the context [d].
 */
class c_2(@JvmField val d: CoroutineContext) : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = d

    override fun toString() = "CoroutineScope(coroutineContext=$d)"
}
