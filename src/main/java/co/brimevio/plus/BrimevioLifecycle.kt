package co.brimevio.plus

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Tracks whether the SDK has started. stateFlow replays the current state to each subscriber.
 */
class BrimevioLifecycle {
    private val started = BehaviorRelay.createDefault(false)

    val stateFlow: Observable<Boolean>
        get() = started.distinctUntilChanged()

    /**
     * Called once the SDK's start-up has finished.
     */
    fun start() = started.accept(true)

    /**
     * Completes as soon as the SDK is started, at once if it already is.
     */
    fun onStart(): Completable = started.filter { it }.take(1).ignoreElements()
}
