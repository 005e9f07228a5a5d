package coroutines;

/**
 * Stand-in for kotlinx.coroutines' CompletedWithCancellation: a result together with the handler
 * to call should the resumed coroutine be cancelled before it takes the result.
 */
public final class ResultWithCancellation {
    public final Object result;
    public final kotlin.jvm.functions.Function1 onCancellation;

    public ResultWithCancellation(Object result, kotlin.jvm.functions.Function1 onCancellation) {
        this.result = result;
        this.onCancellation = onCancellation;
    }
}
