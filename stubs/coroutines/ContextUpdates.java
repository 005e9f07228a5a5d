package coroutines;

/**
 * Stand-in for kotlinx.coroutines' updateUndispatchedCompletion.
 */
public final class ContextUpdates {
    private ContextUpdates() {
    }

    /**
     * When continuation runs undispatched, it keeps oldValue to restore later and is returned;
     * otherwise null.
     */
    public static UndispatchedCoroutine updateUndispatchedCompletion(continuations.ContinuationHandle continuation,
            continuations.ContextSet context, Object oldValue) {
        if (!(continuation instanceof UndispatchedCoroutine)) {
            return null;
        }
        UndispatchedCoroutine completion = (UndispatchedCoroutine) continuation;
        completion.saveThreadContext(context, oldValue);
        return completion;
    }
}
