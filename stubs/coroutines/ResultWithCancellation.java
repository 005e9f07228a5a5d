package coroutines;

/**
 * Stand-in for kotlinx.coroutines' CompletedWithCancellation: a result together with the handler
 * to call should the resumed coroutine be cancelled before it takes the result.
 */
public final class ResultWithCancellation {
    public final Object result;
    public final lambdas.UnaryFunction onCancellation;

    public ResultWithCancellation(Object result, lambdas.UnaryFunction onCancellation) {
        this.result = result;
        this.onCancellation = onCancellation;
    }
}
