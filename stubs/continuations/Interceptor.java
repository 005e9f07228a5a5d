package continuations;

/**
 * Stand-in for kotlin.coroutines.ContinuationInterceptor: the context element (under
 * {@link Key#INSTANCE}) that wraps continuations, e.g. to dispatch them to a thread.
 */
public interface Interceptor {
    ContinuationHandle interceptContinuation(ContinuationHandle continuation);

    /** The context key of the interceptor */
    final class Key {
        public static final Key INSTANCE = new Key();

        private Key() {
        }
    }
}
