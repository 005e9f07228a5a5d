package startup;

import continuations.ContinuationHandle;
import continuations.EmptyContext;
import lambdas.BinaryFunction;

/**
 * Stand-in for a Kotlin internal: the start continuation of a block whose completion has the empty context.
 */
public final class EmptyContextStart extends ContextStart {
    public EmptyContextStart(ContinuationHandle completion, BinaryFunction block, Object receiver) {
        super(completion, EmptyContext.INSTANCE, block, receiver);
    }
}
