package i8

/**
 * Stand-in for kotlinx.coroutines' internal CompletedWithCancellation: the [a] result a
 * continuation resumes with, and [b], run with the cause when it is cancelled first.
 */
class n_2(@JvmField val a: Any?, @JvmField val b: (Throwable) -> Unit)
