package i8

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Stand-in for kotlinx.coroutines' internal updateUndispatchedCompletion.
 */
object p_2 {
    /**
     * Finds the undispatched coroutine in the caller chain of [continuation]; it keeps [oldValue]
     * to restore the thread context with. Null when there is none.
     */
    @JvmStatic
    fun a(continuation: Continuation<*>, context: CoroutineContext, oldValue: Any?): z0_2? {
        var frame: CoroutineStackFrame? = continuation as? CoroutineStackFrame
        while (frame != null) {
            if (frame is z0_2) {
                frame.saveThreadContext(context, oldValue)
                return frame
            }
            frame = frame.callerFrame
        }
        return null
    }
}
