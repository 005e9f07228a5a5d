package app.notification

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Runs one builder step of [pipeline] and emits its failure, if any, as an item, so that the
 * steps after it still run and the failures can be collected. A skipped step emits nothing.
 */
class PipelineStep(val pipeline: NotificationPipeline) : Function<ActionSpec, Observable<Throwable>> {
    override fun apply(spec: ActionSpec): Observable<Throwable> {
        val task = Single.fromCallable { spec.secondaryCallback(); spec.type }
        return pipeline.runStep(spec.type, task, spec.primaryCallback)
            ?.ignoreElement()
            ?.toObservable<Throwable>()
            ?.onErrorReturn { it }
            ?: Observable.empty()
    }
}
