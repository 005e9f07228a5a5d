package disposables;

import io.reactivex.disposables.Disposable;

/**
 * Stand-in for the Rx handle of scheduled work, as BrimevioUtils' emptyHandle gives it.
 */
public interface TaskHandle extends Disposable {
}
