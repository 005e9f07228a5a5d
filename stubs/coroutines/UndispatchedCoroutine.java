package coroutines;

/**
 * Stand-in for kotlinx.coroutines' UndispatchedCoroutine: keeps the thread context it replaced
 * while it runs undispatched; clearThreadContext tells whether that context is still to be
 * restored.
 */
public interface UndispatchedCoroutine {
    void saveThreadContext(continuations.ContextSet context, Object oldValue);

    boolean clearThreadContext();
}
