package i8

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Stand-in for kotlinx.coroutines' internal LazyStandaloneCoroutine, the coroutine of a lazy
 * launch: [block] starts when the job is started.
 */
class p0_2(parentContext: CoroutineContext, private val block: suspend CoroutineScope.() -> Unit) : v0_2(parentContext, false) {
    override fun onStart() {
        block.startCoroutine(this, this)
    }
}
