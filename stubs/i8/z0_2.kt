package i8

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Stand-in for kotlinx.coroutines' internal UndispatchedCoroutine: a frame in a continuation
 * chain that restores the thread context itself when it completes.
 */
abstract class z0_2 : CoroutineStackFrame {
    private var saved: Pair<CoroutineContext, Any?>? = null

    /** Keeps the thread context to restore when this coroutine completes */
    fun saveThreadContext(context: CoroutineContext, oldValue: Any?) {
        saved = context to oldValue
    }

    /** Forgets the saved thread context; true when none was saved, so the caller restores it. */
    fun P(): Boolean {
        val noneSaved = saved == null
        saved = null
        return noneSaved
    }
}
