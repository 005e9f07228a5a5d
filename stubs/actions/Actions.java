package actions;

import io.reactivex.internal.functions.Functions;

/**
 * Stand-in for RxJava's shared function constants as BrimevioUtils' emptyHandle reads them.
 */
public final class Actions {
    /** The Runnable that does nothing */
    public static final Runnable EMPTY = Functions.EMPTY_RUNNABLE;

    private Actions() {
    }
}
