package coroutineimpl;

import continuations.ContinuationHandle;

/**
 * Stand-in for Kotlin's BaseContinuationImpl: the continuation of a compiled suspending lambda,
 * which can create a fresh coroutine of itself for a receiver and a completion.
 */
public abstract class BaseContinuation implements ContinuationHandle {
    public abstract ContinuationHandle create(Object value, ContinuationHandle completion);
}
