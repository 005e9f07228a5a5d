package continuations;

/**
 * Stand-in for kotlin.coroutines.Continuation as BrimevioUtils' copied coroutine helpers use it:
 * resumed once with a result (a value, or a core.ResultBox.Failure).
 */
public interface ContinuationHandle {
    ContextSet getContext();

    void resumeWith(Object result);
}
