package coroutines;

/**
 * Stand-in for kotlinx.coroutines' CompletedExceptionally: the state of a coroutine that failed
 * with {@link #cause}. In mask, bit 1 set means handled takes its default (false).
 */
public class FailedState {
    public final Throwable cause;
    public final boolean handled;

    public FailedState(Throwable cause, boolean handled, int mask) {
        this.cause = cause;
        this.handled = (mask & 2) == 0 && handled;
    }
}
