package app.messagestore

import app.logging.Logs
import app.threading.BrimevioSchedulers
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * A base class for messages which are created from a regular POJO object which can be mapped
 * to JSON using Moshi
 *
 * @param type The message type
 * @param adapterProvider Given a Moshi instance, returns an adapter to map the target class
 * @param tasks A list of diagnostics tasks to get additional diagnostic data for this message
 */
abstract class JsonMessageBase<T>(type: Int,
                                  @Transient private val adapterProvider: (Moshi) -> JsonAdapter<T>,
                                  @Transient private val tasks: List<DiagnosticsProvider>? = null)
    : PendingUpstreamMessage(type) {
    /**
     * Transient so field-based serializers skip it; extras reach JSON only through the merge in
     * toJson.
     */
    @Transient
    internal var extras: MutableMap<String, Any?>? = null

    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        // Extras are merged after the adapter's fields, so a diagnostics key overwrites a
        // same-named message field.
        val data = adapterProvider(moshi).toJsonValue(this as T) as MutableMap<String, Any?>
        val adapter = moshi.adapter(Any::class.java)
        extras?.let { data.putAll(it) }
        adapter.toJson(writer, data)
    }

    override fun prepare(): Completable {
        return if (tasks == null) {
            Completable.complete()
        } else {
            // Each prepare call starts with a fresh map, dropping diagnostics from an earlier
            // call.
            extras = mutableMapOf()

            return Observable.merge(tasks.map { task ->
                try {
                    // Thrown or emitted task errors are logged and become empty maps, so other
                    // providers still contribute.
                    task.collectDiagnostics().subscribeOn(BrimevioSchedulers.cpu).toObservable()
                            .doOnError { Logs.logger.errorCauseOnly("Messaging", it) }
                            .onErrorReturn { emptyMap() }
                } catch (e: Exception) {
                    Logs.logger.errorCauseOnly("Messaging", e)
                    Observable.just(emptyMap<String, Any>())
                }
            })
                    .observeOn(BrimevioSchedulers.cpu)
                    .doOnNext { extras?.putAll(it) }
                    .ignoreElements()
        }
    }
}
