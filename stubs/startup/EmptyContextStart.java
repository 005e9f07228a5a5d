package startup;

import continuations.ContinuationHandle;
import continuations.EmptyContext;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for a Kotlin internal: the start continuation of a block whose completion has the empty context.
 */
public final class EmptyContextStart extends ContextStart {
    public EmptyContextStart(ContinuationHandle completion, Function2 block, Object receiver) {
        super(completion, EmptyContext.INSTANCE, block, receiver);
    }
}
