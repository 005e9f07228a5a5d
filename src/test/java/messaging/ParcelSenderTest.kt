/*
 * Exercises ParcelSender, which packs stored upstream messages into parcels and hands them to
 * couriers. One test derives the parcel size limit from one serialized message, so the send job
 * must split six waiting messages into three parcels of two. The other two call makeParcels and
 * sendParcel directly with a BrokenCourier. They check that failed messages are marked with the
 * courier and parcel id and resent until maxAttempts is used up. They also check that packed
 * messages are not packed again while a send hangs. Store reads and packing go through onSdk, so
 * they run on the SDK's own thread.
 */
package messaging

import analytics.event.MessageCategory
import app.messagestore.MessageBatch
import app.messagestore.SendPriority
import app.messagestore.UpstreamMessageSink
import app.threading.BrimevioSchedulers
import co.brimevio.plus.analytics.messages.upstream.EventMessage
import co.brimevio.plus.messaging.UpstreamMessage
import co.brimevio.plus.messaging.UpstreamMessageState
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Predicate
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/**
 * Packing and sending parcels: parcels keep under the configured size with ids of their own, a
 * failed send keeps its messages for another try until the courier's attempts are used up, and a
 * message in flight is not sent again.
 */
@RunWith(RobolectricTestRunner::class)
class ParcelSenderTest {

    /**
     * Subscribes the block on the SDK scheduler and blocks the test thread until its value is
     * ready.
     */
    private fun <T : Any> onSdk(block: () -> T): T = Single.fromCallable(block).subscribeOn(BrimevioSchedulers.brimevioThread).blockingGet()

    /** A courier whose sends never succeed: they fail, or with [hang] never end. */
    private class BrokenCourier(override val maxAttempts: Int, private val hang: Boolean = false) : UpstreamMessageSink {
        override val deliveryId = "broken"
        // Parcel ids in send order; its size counts the send attempts.
        val sent = mutableListOf<String>()
        override fun sendMessage(wrapper: MessageBatch): Completable {
            sent += wrapper.parcelId
            return if (hang) Completable.never() else Completable.error(IOException("no route"))
        }
    }

    @Test
    fun theSendJobSplitsPendingMessagesIntoParcelsOfTheConfiguredSize() {
        val core = TestSdk.start()
        val hub = core.messagingHub()
        val messages = (1..5).map { EventMessage("m$it", MessageCategory.CUSTOM, null) }
        // Length of one message's JSON. The limit 2 * size + 1 has room for two such messages but
        // not three; for a 40-character message the limit is 81.
        val size = core.moshi().adapter(UpstreamMessage::class.java).toJson(messages[0]).length
        core.appConfig().updateLong("upstream_max_parcel_size", 2L * size + 1)
        // The messages wait queued while FCM, the courier that start-up added, is away.
        val fcm = hub.parcelSender.couriers.single()
        hub.parcelSender.couriers.clear()
        messages.forEach { hub.send(it, SendPriority.BUFFER) }
        TestSdk.drainSdkThread()
        hub.parcelSender.couriers.add(fcm)
        // The IMMEDIATE send with the courier back in place starts the job that packs all six
        // waiting messages.
        hub.send(EventMessage("m6", MessageCategory.CUSTOM, null), SendPriority.IMMEDIATE)

        val parcels = TestSdk.await(5, { it.size >= 3 }) { TestSdk.fcmParcels() }.values
        assertEquals(3, parcels.size)
        // The first "message_id" in each parcel's JSON must differ from every other parcel's.
        val ids = parcels.map { Regex("\"message_id\":\"([^\"]+)\"").find(it)!!.groupValues[1] }
        assertEquals(3, ids.toSet().size)
        // Every parcel must hold exactly two "name" keys; the parcel text is the assertion's
        // message.
        parcels.forEach { assertEquals(it, 2, Regex("\"name\":").findAll(it).count()) }
    }

    @Test
    fun failedParcelsAreKeptAndRetriedUntilTheCourierGivesUp() {
        val core = TestSdk.start()
        val sender = core.messagingHub().parcelSender
        core.messagingHub().send(EventMessage("x", MessageCategory.CUSTOM, null), SendPriority.BUFFER)
        TestSdk.drainSdkThread()
        val courier = BrokenCourier(maxAttempts = 3)
        // Matches every stored entry, so packing is not filtered.
        val all = Predicate<app.messagestore.UpstreamMessageEntry> { true }

        // Each round packs with a limit of 1000, sends, and checks that the entry is marked Failed
        // by this courier and parcel. The loop ends when packing yields nothing, and the guard
        // stops it after more than 10 sends.
        while (true) {
            val parcels = onSdk { sender.makeParcels(all, courier, 1000) }
            if (parcels.isEmpty()) break
            val parcel = parcels.single()
            assertTrue(sender.sendParcel(parcel, courier).blockingGet() is ParcelSender.SendResult.Failure)
            val entry = onSdk { sender.store.mergePendingMessages() }.single()
            val state = entry.messageState as UpstreamMessageState.Failed
            assertEquals(listOf("broken", parcel.parcelId), listOf(state.courier, state.parcelId))
            if (courier.sent.size > 10) fail("never dropped")
        }
        // With maxAttempts 3 the message is dropped after its third failed send, so no fourth
        // parcel is packed.
        assertEquals("sends before the message is dropped", 3, courier.sent.size)
        assertTrue(onSdk { sender.store.mergePendingMessages() }.isEmpty())
    }

    @Test
    fun messagesInFlightAreNotSentTwice() {
        val core = TestSdk.start()
        val sender = core.messagingHub().parcelSender
        core.messagingHub().send(EventMessage("x", MessageCategory.CUSTOM, null), SendPriority.BUFFER)
        TestSdk.drainSdkThread()
        // A hanging send never completes, so the message stays in flight.
        val courier = BrokenCourier(maxAttempts = 3, hang = true)
        val all = Predicate<app.messagestore.UpstreamMessageEntry> { true }
        val parcel = onSdk { sender.makeParcels(all, courier, 1000) }.single()
        // Taken once packed: a send job running alongside finds nothing to pack before this send begins.
        assertTrue(onSdk { sender.makeParcels(all, courier, 1000) }.isEmpty())
        // Subscribing starts the send; draining lets it reach the courier.
        val sending = sender.sendParcel(parcel, courier).subscribe()
        TestSdk.drainSdkThread()
        assertEquals(1, courier.sent.size)
        assertTrue(onSdk { sender.makeParcels(all, courier, 1000) }.isEmpty())
        // Disposing ends the never-completing send so nothing outlives the test.
        sending.dispose()
    }
}
