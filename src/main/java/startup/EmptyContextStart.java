package startup;

import continuations.ContinuationHandle;
import continuations.EmptyContext;
import lambdas.BinaryFunction;

/**
 * The start continuation of a block whose completion has the empty context.
 */
public final class EmptyContextStart extends ContextStart {
    public EmptyContextStart(ContinuationHandle completion, BinaryFunction block, Object receiver) {
        super(completion, EmptyContext.INSTANCE, block, receiver);
    }
}
