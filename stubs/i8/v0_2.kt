package i8

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/**
 * Stand-in for kotlinx.coroutines' internal StandaloneCoroutine, the coroutine of launch: an
 * exception it ends with, and that no parent takes, goes to the exception handling of [s_2].
 */
@OptIn(InternalCoroutinesApi::class)
open class v0_2(parentContext: CoroutineContext, active: Boolean) : AbstractCoroutine<Unit>(parentContext, true, active) {
    override fun handleJobException(exception: Throwable): Boolean {
        s_2.a(context, exception)
        return true
    }
}
