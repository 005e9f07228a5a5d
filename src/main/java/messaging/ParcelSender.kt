package messaging

import app.internal.BrimevioMoshi
import app.logging.Logs
import app.messagestore.MessageBatch
import app.messagestore.MessageBatchProcessor
import app.messagestore.ParcelSentReporter
import app.messagestore.StateErrorConsumer
import app.messagestore.UpstreamMessageEntry
import app.messagestore.UpstreamMessageSink
import app.messagestore.UpstreamMessageStore
import app.threading.BrimevioSchedulers
import cache.TimeSpan
import co.brimevio.plus.messaging.UpstreamMessageState
import com.squareup.moshi.JsonAdapter
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Predicate
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Packs the store's pending upstream messages into parcels and sends them with a courier,
 * recording each outcome on the parcel's entries.
 */
class ParcelSender(val store: UpstreamMessageStore, moshi: BrimevioMoshi) {
    val parcelAdapter: JsonAdapter<MessageBatch> = MessageBatch.Adapter(moshi.moshi)

    /**
     * The couriers parcels can go out with; courier modules add theirs when they start.
     */
    val couriers: MutableList<UpstreamMessageSink> = CopyOnWriteArrayList()

    /**
     * Groups the pending entries that [sendable] passes into parcels of at most [maxParcelSize]
     * characters, highest priority first. Entries to be retried under one parcel id stay together.
     * Delivered entries leave the store, and so do entries [courier] failed maxAttempts times.
     * In-flight entries wait, unless their send began longer ago than the send timeout. The
     * parcels' entries are marked in flight with [courier] here, so that a send job running
     * alongside does not pack them again. Runs on the SDK thread.
     */
    fun makeParcels(
        sendable: Predicate<UpstreamMessageEntry>,
        courier: UpstreamMessageSink,
        maxParcelSize: Int
    ): List<MessageBatch> {
        val now = System.currentTimeMillis()
        val ready = store.mergePendingMessages().filter { entry ->
            when (val state = entry.messageState) {
                is UpstreamMessageState.Sent -> {
                    entry.complete()
                    false
                }
                is UpstreamMessageState.InFlight -> now - state.time.toMillis() > SEND_TIMEOUT_MILLIS
                else -> true
            } && sendable.test(entry)
        }
        val (dropped, kept) = ready.partition { attempts(it, courier) >= courier.maxAttempts }
        dropped.forEach {
            Logs.logger.errorData("Messaging", "Dropping upstream message after too many failed attempts",
                "Message Id" to it.messageId, "Message Type" to it.message.messageType,
                "Courier" to courier.deliveryId, "Attempts" to attempts(it, courier))
            it.complete()
        }
        return kept.sortedByDescending { it.sendPriority }
            .groupBy { (it.messageState as? UpstreamMessageState.Retry)?.parcelId }
            .values.flatMap { splitBySize(it, maxParcelSize) }
            .map { MessageBatchProcessor.KEY_MAPPER.apply(it) }
            .onEach { parcel ->
                val inFlight = UpstreamMessageState.InFlight(TimeSpan(now, TimeUnit.MILLISECONDS), courier.deliveryId, parcel.parcelId)
                parcel.entries.forEach { StateErrorConsumer<Any>(inFlight).accept(it) }
            }
    }

    /**
     * The sends of [entry] that [courier] failed. The attempt of a Failed state is recorded only
     * when the next send starts (StateErrorConsumer), so it is counted here.
     */
    private fun attempts(entry: UpstreamMessageEntry, courier: UpstreamMessageSink): Int =
        (entry.tries[courier.deliveryId] ?: 0) +
            if ((entry.messageState as? UpstreamMessageState.Failed)?.courier == courier.deliveryId) 1 else 0

    private fun splitBySize(entries: List<UpstreamMessageEntry>, maxParcelSize: Int): List<List<UpstreamMessageEntry>> {
        val parcels = mutableListOf<MutableList<UpstreamMessageEntry>>()
        var size = 0
        entries.forEach { entry ->
            if (parcels.isEmpty() || size + entry.messageLimit > maxParcelSize) {
                parcels.add(mutableListOf())
                size = 0
            }
            parcels.last().add(entry)
            size += entry.messageLimit
        }
        return parcels
    }

    /**
     * Sends the parcel, whose entries makeParcels marked in flight, with [courier] and records the
     * result: delivered entries leave the store, the entries of a failed parcel become Failed and
     * are sent again by a later run. Entries the courier already moved on (e.g. to Retry when it
     * handled the failure itself) keep their state.
     */
    fun sendParcel(parcel: MessageBatch, courier: UpstreamMessageSink): Single<SendResult> =
        Completable.fromAction {
            Logs.logger.debug("Messaging", "Sending parcel", "Id" to parcel.parcelId,
                "Courier" to courier.deliveryId, "Size" to parcelAdapter.toJson(parcel).length)
        }
            .subscribeOn(BrimevioSchedulers.brimevioThread)
            .andThen(Completable.defer { courier.sendMessage(parcel) })
            .timeout(SEND_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS, BrimevioSchedulers.cpu)
            .toSingleDefault<SendResult>(SendResult.Success)
            .onErrorReturn { SendResult.Failure(it) }
            .observeOn(BrimevioSchedulers.brimevioThread)
            .doOnSuccess { result -> recordResult(parcel, courier, result) }

    private fun recordResult(parcel: MessageBatch, courier: UpstreamMessageSink, result: SendResult) {
        when (result) {
            is SendResult.Success -> {
                parcel.entries.forEach { it.complete() }
                Logs.logger.newInfoEvent()
                    .withMessage("Parcel successfully sent")
                    .withTags("Messaging")
                    .withData("Id", parcel.parcelId)
                    .withData("Message Count", parcel.entries.size)
                    .withAggregationDuration("parcel-ack", TimeSpan(1L, TimeUnit.SECONDS), ParcelSentReporter)
                    .let(Logs.logger::submit)
            }
            is SendResult.Failure -> {
                val failed = UpstreamMessageState.Failed(courier.deliveryId, parcel.parcelId)
                parcel.entries.filter { (it.messageState as? UpstreamMessageState.InFlight)?.parcelId == parcel.parcelId }
                    .forEach { it.setState(failed) }
                Logs.logger.warnCause("Messaging", "Parcel sending attempt failed with courier ${courier.deliveryId}",
                    result.error, "Parcel Id" to parcel.parcelId)
            }
        }
    }

    sealed class SendResult(val label: String) {
        object Success : SendResult("success")
        class Failure(val error: Throwable) : SendResult("failure")
    }

    companion object {
        /** A send that has not ended after this long counts as failed. */
        const val SEND_TIMEOUT_MILLIS = 300000L
    }
}
