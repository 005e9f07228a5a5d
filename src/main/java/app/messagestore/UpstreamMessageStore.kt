/*
 * Holds the upstream message queue in memory and mirrors it to SharedPreferences. New entries wait
 * in newMessages, and removals wait in discardedIds, until mergePendingMessages folds both into
 * pendingMessages. Store and acknowledge events go through changeRelay, are batched on the
 * Brimevio thread and written after one second without new events. pendingCountByType backs the
 * per-type limits.
 */
package app.messagestore

import android.content.Context
import co.brimevio.plus.messaging.PersistedUpstreamMessageWrapperJsonAdapter
import co.brimevio.plus.messaging.UpstreamMessage
import collect.CollectingConsumer
import app.internal.BrimevioConfig
import app.internal.BrimevioMoshi
import messaging.MessageOutcome
import com.jakewharton.rxrelay2.PublishRelay
import app.utils.rx.subscribeSafely
import app.threading.BrimevioSchedulers
import io.reactivex.Maybe
import io.reactivex.Observable
import analytics.goal.GoalReachTask
import java.util.concurrent.TimeUnit

class UpstreamMessageStore(
  val moshi: BrimevioMoshi,
  val brimevioConfig: BrimevioConfig,
  context: Context
) {
    /**
     * removeMessage decrements these counts, so per-type limits count the messages still pending.
     */
    val pendingCountByType: MutableMap<Int, Int> = mutableMapOf()
    /**
     * Private preferences file holding one JSON-encoded message per message id.
     */
    val preferences = context.getSharedPreferences("brimevio_message_store", android.content.Context.MODE_PRIVATE)

    val persistedMessageAdapter by lazy {
        PersistedUpstreamMessageWrapperJsonAdapter(moshi.moshi)
    }

    val upstreamMessageAdapter = moshi.adapter(UpstreamMessage::class.java)

    val changeRelay = PublishRelay.create<MessageOutcome>().also {
        val changeZipper = mutableListOf<MessageOutcome>()

        // Each event is added to a shared list at once; the persister runs after 1000 ms of quiet
        // and writes all gathered events.
        it.observeOn(BrimevioSchedulers.brimevioThread)
                .doOnNext(CollectingConsumer(changeZipper))
                .debounce(1000L, TimeUnit.MILLISECONDS, BrimevioSchedulers.brimevioThread)
                .subscribeSafely(onNext = StoreChangePersister(this, changeZipper))
    }

    var pendingMessages: List<UpstreamMessageEntry> = emptyList()

    var newMessages = mutableListOf<UpstreamMessageEntry>()

    var discardedIds = mutableSetOf<String>()

    /**
     * Ids added here are persisted by persistMessage even when flush is false.
     */
    val immediateIds = mutableSetOf<String>()

    fun incrementPendingCount(messageType: Int) {
        val currentCount = pendingCountByType.getOrElse(messageType, { 0 })
        pendingCountByType[messageType] = currentCount + 1
    }

    fun persistMessage(parcel: UpstreamMessageEntry, flush: Boolean): Boolean {
        // Returns true only when the entry was sent to changeRelay for saving.
        if (flush || immediateIds.contains(parcel.messageId)) {
            changeRelay.accept(MessageOutcome.ParcelReceived(parcel))
            return true
        }
        return false
    }

    fun saveMessage(parcel: UpstreamMessageEntry, flush: Boolean) = persistMessage(parcel, flush)

    /**
     * Returns the last merged list without folding in new or discarded entries.
     */
    fun pendingMessages() = pendingMessages

    fun allMessages() = pendingMessages

    /**
     * The entry leaves the queue at the next merge, and its stored copy is deleted.
     */
    fun removeMessage(parcel: UpstreamMessageEntry) {
        discardedIds.add(parcel.messageId)
        immediateIds.remove(parcel.messageId)
        // A type with no count entry is left untouched.
        pendingCountByType[parcel.message.messageType]?.let {
            pendingCountByType[parcel.message.messageType] = maxOf(it - 1, 0)
        }
        changeRelay.accept(MessageOutcome.Acknowledged(parcel.messageId))
    }

    /**
     * Loads the persisted messages into the queue (GoalReachTask kind 4 does the reading). Emits
     * the highest send priority among them, or completes empty when none was restored.
     */
    fun restorePersistedMessages(): Maybe<SendPriority> =
        Maybe.fromCallable { GoalReachTask(this, 4).call() as SendPriority? }

    fun observePendingMessages(): Observable<UpstreamMessageEntry>
        = Observable.fromIterable(mergePendingMessages())


    /**
     * Discards are filtered after appending, so an entry removed before it was ever merged never
     * appears. Example: pending [a], new [b] and discarded {a} give [b], and both buffers are
     * reset.
     */
    fun mergePendingMessages(): List<UpstreamMessageEntry> {
        var remaining: List<UpstreamMessageEntry> = pendingMessages

        if (newMessages.isNotEmpty()) {
            remaining = remaining.plus(newMessages)
            newMessages = mutableListOf()
        }

        if (discardedIds.isNotEmpty()) {
            remaining = remaining.filter { !discardedIds.contains(it.messageId) }
            discardedIds = mutableSetOf()
        }

        pendingMessages = remaining

        return remaining
    }
}
