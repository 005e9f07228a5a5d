package disposables;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for RxJava's RunnableDisposable: disposing it runs the runnable, once.
 */
public final class RunnableHandle implements io.reactivex.disposables.Disposable {
    private final AtomicReference<Runnable> runnable;

    public RunnableHandle(Runnable runnable) {
        // A null runnable is taken and reads as disposed; RxJava's RunnableDisposable throws
        // NullPointerException.
        this.runnable = new AtomicReference<>(runnable);
    }

    @Override
    public void dispose() {
        Runnable pending = runnable.getAndSet(null);
        if (pending != null) {
            pending.run();
        }
    }

    @Override
    public boolean isDisposed() {
        return runnable.get() == null;
    }
}
