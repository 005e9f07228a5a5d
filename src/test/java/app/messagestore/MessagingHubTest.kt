package app.messagestore

import analytics.event.MessageCategory
import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import app.threading.BrimevioSchedulers
import cache.TimeSpan
import co.brimevio.plus.BrimevioLifecycle
import co.brimevio.plus.analytics.messages.upstream.AnalyticsMessageTypes
import co.brimevio.plus.analytics.messages.upstream.EventMessage
import co.brimevio.plus.messaging.ParcelParseException
import co.brimevio.plus.tasks.UpstreamSenderTask
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import messaging.ParcelSender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestSdk

/**
 * The messaging hub: upstream messages are stored, persisted and sent in parcels by priority, they
 * survive a restart, and downstream parcels reach their subscribers.
 */
@RunWith(RobolectricTestRunner::class)
class MessagingHubTest {

    private fun <T : Any> onSdk(block: () -> T): T = Single.fromCallable(block).subscribeOn(BrimevioSchedulers.brimevioThread).blockingGet()

    private fun await(what: String, timeoutMillis: Long = 5000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (true) {
            TestSdk.drainSdkThread()
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The delays of the upstream sends scheduled since the last start, in order. */
    private fun senderWork() = TestSdk.enqueuedDelays(UpstreamSenderTask.Options.taskName)

    private fun stored(hub: MessagingHub) = hub.messageStore.preferences.all.keys

    @Test
    fun immediateMessageIsPersistedSentInAParcelAndThenLeavesTheStore() {
        val core = TestSdk.start()
        val hub = core.messagingHub()
        hub.send(EventMessage("first", MessageCategory.CUSTOM, null), SendPriority.LATE)
        await("the LATE message to be persisted") { stored(hub).size == 1 }
        val message = EventMessage("second", MessageCategory.CUSTOM, null)
        hub.send(message, SendPriority.IMMEDIATE)

        // FCM, the courier that start-up added, hands the parcel to Play services; the IMMEDIATE
        // send takes the waiting LATE message along.
        val events = listOf("first", "second").map { "{\"name\":\"$it\"" }
        fun sentAll(parcels: Collection<String>) =
            events.all { event -> parcels.any { event in it && "\"t${AnalyticsMessageTypes.EVENT}\":[" in it } }
        val parcels = TestSdk.await(5, { sentAll(it.values) }) { TestSdk.fcmParcels(deliver = false) }.values
        assertTrue(parcels.toString(), sentAll(parcels))
        assertEquals("kept until FCM says it was sent", 2, onSdk { hub.messageStore.pendingMessages.size })
        TestSdk.fcmParcels()
        await("the sent messages to leave the store") {
            stored(hub).isEmpty() && onSdk { hub.messageStore.immediateIds.isEmpty() }
        }
    }

    @Test
    fun immediateSendsAtOnceOthersWaitForTheirDebounceAFullParcelOrTheirTimeout() {
        val core = TestSdk.start()
        val hub = core.messagingHub()
        hub.send(EventMessage("late", MessageCategory.CUSTOM, null), SendPriority.LATE)
        hub.send(EventMessage("soon", MessageCategory.CUSTOM, null), SendPriority.SOON)
        TestSdk.drainSdkThread()
        TestSdk.drainSdkThread()
        assertTrue("debounced sends are not scheduled at once", senderWork().isEmpty())
        // SOON's 2 s debounce ends with a send.
        await("the debounced SOON send", timeoutMillis = 4000) { senderWork().isNotEmpty() }

        val timeoutCore = TestSdk.start()
        val timeoutHub = timeoutCore.messagingHub()
        timeoutHub.sendUpstream(EventMessage("timed", MessageCategory.CUSTOM, null), SendPriority.LATE, timeout = TimeSpan(90, TimeUnit.SECONDS))
        await("the send at the message's timeout") { senderWork().isNotEmpty() }
        // First: the SOON message this start restores from the first one's storage sends 2 s later.
        assertEquals(90000L, senderWork().first())

        // Pending messages that fill a parcel are sent without waiting for the LATE debounce.
        val fullParcelCore = TestSdk.start()
        fullParcelCore.appConfig().updateLong("upstream_max_parcel_size", 10)
        fullParcelCore.messagingHub().send(EventMessage("full", MessageCategory.CUSTOM, null), SendPriority.LATE)
        await("the full-parcel send") { senderWork().isNotEmpty() }
        assertEquals(0L, senderWork().first())
    }

    @Test
    fun sendsOfMessagesNeedingRegistrationWaitForTheLifecycleStart() {
        val core = TestSdk.start()
        val lifecycle = BrimevioLifecycle()
        val store = UpstreamMessageStore(core.moshi(), core.appConfig(), core.context())
        val hub = MessagingHub(core.taskScheduler(), store, ParcelSender(store, core.moshi()), core.moshi(), core.appConfig(), lifecycle)
        hub.send(EventMessage("early", MessageCategory.CUSTOM, null), SendPriority.IMMEDIATE)
        await("the message to be persisted") { store.preferences.all.size == 1 }
        assertTrue(onSdk { store.immediateIds.size == 1 })
        assertTrue(senderWork().isEmpty())

        lifecycle.start()
        await("the held send") { senderWork().isNotEmpty() }
        // The restore at the first start does not load the held message a second time.
        TestSdk.drainSdkThread()
        assertEquals(1, onSdk { store.mergePendingMessages().size })
    }

    @Test
    fun persistedMessagesAreRestoredAtStartUpAndSentWithTheirHighestPriority() {
        val core = TestSdk.start()
        val hub = core.messagingHub()
        // In the first process nothing can be sent.
        hub.parcelSender.couriers.clear()
        hub.send(EventMessage("late", MessageCategory.CUSTOM, mapOf("n" to 1)), SendPriority.LATE)
        hub.send(EventMessage("urgent", MessageCategory.CUSTOM, null), SendPriority.IMMEDIATE)
        await("both messages to be persisted") { stored(hub).size == 2 }
        hub.messageStore.preferences.edit().putString("broken", "{not json").commit()
        // The process ends before the IMMEDIATE send ran.
        WorkManagerImpl.getInstance(core.context()).cancelAllWork()
        TestSdk.drainSdkThread()

        // The next start-up builds a new store and hub over the same storage.
        val restarted = TestSdk.start()
        val restartedHub = restarted.messagingHub()
        // LATE alone would wait 3 minutes: the restored IMMEDIATE message sends both at once.
        await("the restored messages' parcel") { TestSdk.fcmParcels(deliver = false).isNotEmpty() }
        val parcel = TestSdk.fcmParcels().values.single()
        assertTrue(parcel, parcel.contains("{\"name\":\"late\",\"action\":\"custom\",\"data\":{\"n\":1") &&
            parcel.contains("\"name\":\"urgent\""))
        await("the unreadable and the sent entries to leave the storage") { stored(restartedHub).isEmpty() }
    }

    @Test
    fun downstreamParcelsReachTheSubscribersOfTheirTypes() {
        val hub = TestSdk.start().messagingHub()
        val byType = mutableListOf<Map<*, *>>()
        val parsed = mutableListOf<String>()
        val fallbacks = mutableListOf<Map<String, Any?>>()
        hub.subscribeType(40) { byType += it.data as Map<*, *> }
        val parser = MessageParser(41) { NameAdapter }
        hub.subscribe(parser) { parsed += it }
        hub.subscribeWithFallback(parser, { parsed += "fallback listener $it" }, { fallbacks += it })

        hub.handleParcel(mapOf("t40" to """[{"a":1},{"a":2}]""", "t41" to mapOf("name" to "x")), "given-id")
        hub.handleParcel(mapOf("message_id" to "p2", "t41" to mapOf("other" to 1)))
        hub.handleParcel(mapOf("t40" to mapOf("a" to 3)))
        TestSdk.drainSdkThread()

        assertEquals(listOf(1.0, 2.0, 3.0), byType.map { it["a"] })
        assertEquals(listOf("given-id", "given-id"), byType.take(2).map { it["message_id"] })
        assertEquals(12, (byType[2]["message_id"] as String).length)
        // Each subscriber gets the message on its own turn of the SDK thread, in either order.
        assertEquals(listOf("fallback listener x", "x"), parsed.sorted())
        assertEquals(listOf<Map<String, Any?>>(mapOf("other" to 1.0, "message_id" to "p2")), fallbacks)

        for (bad in listOf(mapOf("t40" to "{oops"), mapOf("t40" to listOf(5)))) {
            assertThrows(ParcelParseException::class.java) { hub.handleParcel(bad) }
        }
    }

    /** Reads a downstream message's "name", failing when it has none. */
    private object NameAdapter : JsonAdapter<String>() {
        override fun fromJson(reader: JsonReader): String {
            val map = reader.readJsonValue() as Map<*, *>
            return map["name"] as? String ?: throw JsonDataException("no name")
        }

        override fun toJson(writer: JsonWriter, value: String?) {
            throw UnsupportedOperationException()
        }
    }
}
