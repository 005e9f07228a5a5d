package startup;

import continuations.ContextSet;
import continuations.ContinuationHandle;
import core.ResultBox;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the continuation Kotlin makes to start a suspending block with a receiver: resuming
 * it runs the block and hands the block's outcome (or the failure it was resumed with) to the
 * completion.
 */
public class ContextStart implements ContinuationHandle {
    private final ContinuationHandle completion;
    private final ContextSet context;
    private final Function2 block;
    private final Object receiver;

    public ContextStart(ContinuationHandle completion, ContextSet context, Function2 block, Object receiver) {
        this.completion = completion;
        this.context = context;
        this.block = block;
        this.receiver = receiver;
    }

    @Override
    public ContextSet getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        if (result instanceof ResultBox.Failure) {
            completion.resumeWith(result);
            return;
        }
        Object outcome;
        try {
            outcome = block.invoke(receiver, completion);
        } catch (Throwable error) {
            outcome = new ResultBox.Failure(error);
        }
        completion.resumeWith(outcome);
    }
}
