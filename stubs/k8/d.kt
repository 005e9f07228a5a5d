package k8

import app.support.SupportUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Stand-in for kotlinx.coroutines' internal DispatchedContinuation: continuation [h] resumed
 * through dispatcher [g]. [i] holds the state to resume with when dispatched, [f] the resume
 * mode and [j] the thread context count of [h]'s context.
 */
class d<T>(@JvmField val g: CoroutineDispatcher, @JvmField val h: Continuation<T>) : Continuation<T>, Runnable {
    @JvmField
    var i: Any? = null

    @JvmField
    var f: Int = 0

    @JvmField
    val j: Any? = null

    override val context: CoroutineContext
        get() = h.context

    override fun resumeWith(result: Result<T>) {
        if (g.isDispatchNeeded(context)) {
            i = result
            f = 0
            g.dispatch(context, this)
        } else {
            h.resumeWith(result)
        }
    }

    /** Resumes [h] with the state stored in [i], on the dispatcher's thread. */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        val state = i
        i = null
        h.resumeWith((if (state is i8.n_2) state.a else state) as Result<T>)
    }

    /** Reports a failure of the resume machinery itself. */
    fun g(exception: Throwable, finallyException: Throwable?) {
        val error = IllegalStateException("Fatal exception in coroutines machinery for $this", exception)
        if (finallyException != null) error.addSuppressed(finallyException)
        i8.s_2.a(context, error)
    }

    override fun toString() = "DispatchedContinuation[$g, ${SupportUtils.continuationToString(h)}]"
}
