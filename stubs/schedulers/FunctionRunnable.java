package schedulers;

import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the Runnable wrapper Kotlin generates around a function: run invokes it. The
 * second constructor argument is the shrinker's merge id and is not kept.
 */
public final class FunctionRunnable implements Runnable {
    private final Function0 function;

    public FunctionRunnable(Function0 function, int mergeId) {
        this.function = function;
    }

    @Override
    public void run() {
        function.invoke();
    }
}
