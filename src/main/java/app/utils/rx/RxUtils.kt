package app.utils.rx

import app.logging.Logs
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * An error goes to [onError] when one is given, else it is logged as an error with [errorLogTags].
 */
private fun handleError(errorLogTags: Array<String>, onError: ((Throwable) -> Unit)?, error: Throwable) {
    if (onError != null) {
        onError(error)
    } else {
        Logs.logger.newErrorEvent()
            .withTags(*errorLogTags)
            .withMessage(error.message ?: "Unhandled error in subscription")
            .withThrowable(error)
            .let { Logs.logger.submit(it) }
    }
}

/**
 * Subscribes so that an error thrown by [onNext] is reported and the subscription stays alive for
 * the next items. An error from the source itself is reported and ends it.
 */
fun <T> Observable<T>.keepDoing(
    errorLogTags: Array<String> = arrayOf(),
    onError: ((Throwable) -> Unit)? = null,
    onNext: (T) -> Unit
): Disposable = subscribe(
    { item ->
        try {
            onNext(item)
        } catch (e: Exception) {
            handleError(errorLogTags, onError, e)
        }
    },
    { handleError(errorLogTags, onError, it) }
)

/**
 * Subscribes with the error reported instead of being thrown. An error in [onNext] ends the
 * subscription.
 */
fun <T> Observable<T>.subscribeSafely(
    errorLogTags: Array<String> = arrayOf(),
    onError: ((Throwable) -> Unit)? = null,
    onNext: (T) -> Unit
): Disposable = subscribe({ onNext(it) }, { handleError(errorLogTags, onError, it) })

/**
 * Subscribes with the error reported instead of being thrown.
 */
fun Completable.subscribeSafely(
    errorLogTags: Array<String> = arrayOf(),
    onError: ((Throwable) -> Unit)? = null,
    onComplete: (() -> Unit)? = null
): Disposable = subscribe({ onComplete?.invoke() }, { handleError(errorLogTags, onError, it) })

/**
 * Runs [onComplete] when the completable completes; an error is logged.
 */
fun Completable.justDo(onComplete: () -> Unit): Disposable = subscribeSafely(onComplete = onComplete)
