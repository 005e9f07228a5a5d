package continuations;

/**
 * Stand-in for kotlin.coroutines.EmptyCoroutineContext: the context without elements.
 */
public final class EmptyContext implements ContextSet {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {
    }

    @Override
    public <E> E get(Object key) {
        return null;
    }
}
