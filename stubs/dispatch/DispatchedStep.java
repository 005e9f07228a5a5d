package dispatch;

import continuations.ContinuationHandle;

/**
 * Stand-in for kotlinx.coroutines' DispatchedContinuation: the wrapped continuation and the thread
 * context element (or element count) of its context.
 */
public abstract class DispatchedStep implements ContinuationHandle {
    public final ContinuationHandle continuation;
    public final Object countOrElement;

    protected DispatchedStep(ContinuationHandle continuation, Object countOrElement) {
        this.continuation = continuation;
        this.countOrElement = countOrElement;
    }
}
