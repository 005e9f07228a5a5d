package app.messagestore

import android.content.Context
import co.brimevio.plus.messaging.PersistedUpstreamMessageWrapperJsonAdapter
import co.brimevio.plus.messaging.UpstreamMessage
import collect.CollectingConsumer
import core.AppConfig
import core.MoshiWrapper
import messaging.MessageOutcome
import reactive.EventRelay
import reactive.subscribeSafely
import threads.Threads
import java.util.concurrent.TimeUnit

class UpstreamMessageStore(
  val moshi: MoshiWrapper,
  val brimevioConfig: AppConfig,
  context: Context
) {
    /**
     * Nothing here decrements these counts, so per-type limits count every accepted message.
     */
    val pendingCountByType: MutableMap<Int, Int> = mutableMapOf()
    val preferences = context.getSharedPreferences("brimevio_message_store", android.content.Context.MODE_PRIVATE)

    val persistedMessageAdapter by lazy {
        PersistedUpstreamMessageWrapperJsonAdapter(moshi.moshi)
    }

    val upstreamMessageAdapter = moshi.adapter(UpstreamMessage::class.java)

    val changeRelay = EventRelay<MessageOutcome>().also {
        val changeZipper = mutableListOf<MessageOutcome>()

        // Changes are gathered into a shared list on the worker thread; the persister drains it
        // after the 1000 ms timing step.
        it.s(Threads.worker)
                .i(CollectingConsumer(changeZipper), h6.a_2.d, h6.a_2.c, h6.a_2.c)
                .f(1000L, TimeUnit.MILLISECONDS, Threads.worker)
                .subscribeSafely(onNext = StoreChangePersister(this, changeZipper))
    }

    var pendingMessages: List<UpstreamMessageEntry> = emptyList()

    var newMessages = mutableListOf<UpstreamMessageEntry>()

    var discardedIds = mutableSetOf<String>()

    val immediateIds = mutableSetOf<String>()

    fun incrementPendingCount(messageType: Int) {
        val currentCount = pendingCountByType.getOrElse(messageType, { 0 })
        pendingCountByType[messageType] = currentCount + 1
    }

    fun persistMessage(parcel: UpstreamMessageEntry, flush: Boolean): Boolean {
        // Writes only when flushing or when the id is in immediateIds; otherwise nothing is stored
        // and false is returned.
        if (flush || immediateIds.contains(parcel.messageId)) {
            changeRelay.e(MessageOutcome.ParcelReceived(parcel))
            return true
        }
        return false
    }

    fun observePendingMessages(): c6.l_2<UpstreamMessageEntry>
        = c6.l_2.p(mergePendingMessages())


    /**
     * Appends new entries, drops discarded ids, then resets both buffers so each is applied once.
     * Example: pending [a], new [b], discarded {a} gives [b].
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
