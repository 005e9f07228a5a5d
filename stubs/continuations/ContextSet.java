package continuations;

/**
 * Stand-in for kotlin.coroutines.CoroutineContext: the elements of a coroutine's context, by key
 * (null when absent).
 */
public interface ContextSet {
    <E> E get(Object key);
}
