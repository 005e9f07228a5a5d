package i8

import kotlin.coroutines.CoroutineContext

/**
 * Stand-in for kotlinx.coroutines' internal handleCoroutineExceptionImpl: an exception no handler
 * took goes to the current thread's uncaught exception handler.
 */
object s_2 {
    @JvmStatic
    fun a(context: CoroutineContext, exception: Throwable) {
        val thread = Thread.currentThread()
        thread.uncaughtExceptionHandler?.uncaughtException(thread, exception)
    }
}
