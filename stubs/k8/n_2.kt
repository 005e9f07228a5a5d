package k8

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Stand-in for kotlinx.coroutines' internal ThreadContext functions: sets and restores the thread
 * state of a context's ThreadContextElements around a resume.
 */
object n_2 {
    /** The state of a context without thread context elements */
    @JvmField
    val a_5 = m1.b_2("NO_THREAD_ELEMENTS", 4)

    /** Updates the thread with every element of [context]; gives the state to restore. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun b(context: CoroutineContext, countOrElement: Any?): Any {
        val elements = context.fold(ArrayList<ThreadContextElement<Any?>>()) { list, element ->
            if (element is ThreadContextElement<*>) list.add(element as ThreadContextElement<Any?>)
            list
        }
        if (elements.isEmpty()) return a_5
        return elements.map { it to it.updateThreadContext(context) }
    }

    /** Restores the thread state [oldState] given by [b], in reverse order. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun a(context: CoroutineContext, oldState: Any?) {
        if (oldState === a_5) return
        (oldState as List<Pair<ThreadContextElement<Any?>, Any?>>).asReversed().forEach { (element, state) ->
            element.restoreThreadContext(context, state)
        }
    }
}
