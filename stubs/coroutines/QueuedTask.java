package coroutines;

/**
 * Stand-in for kotlinx.coroutines' DispatchedTask: the state a dispatched continuation resumes
 * with, split into its failure or its value.
 */
public interface QueuedTask {
    Object takeState();

    Throwable getExceptionalResult(Object state);

    Object getSuccessfulResult(Object state);
}
