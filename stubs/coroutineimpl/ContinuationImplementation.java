package coroutineimpl;

import continuations.ContextSet;
import continuations.ContinuationHandle;

/**
 * Stand-in for Kotlin's ContinuationImpl: a suspending function's continuation with its context and
 * its intercepted form, cached once made.
 */
public abstract class ContinuationImplementation extends BaseContinuation {
    public final ContextSet context;
    public ContinuationHandle intercepted;

    protected ContinuationImplementation(ContextSet context) {
        this.context = context;
    }

    @Override
    public ContextSet getContext() {
        return context;
    }
}
