/*
 * Exercises the FCM service's two entry points against a started SDK. onMessageReceived feeds push
 * data to the messaging hub, whose type subscribers get each type's JSON with the parcel's message
 * id added. onSendError feeds a failed upstream parcel back into the message store. The helpers
 * read the store on the SDK thread, capture parcels without delivering them, and poll against a
 * deadline while draining the SDK thread and the main looper. A too-big failure splits the parcel
 * into two retry parcels. Any other failure counts one attempt for the courier and schedules the
 * sender task with an exponential delay.
 */
package co.brimevio.plus.fcm

import analytics.event.MessageCategory
import android.os.Looper
import app.fcm.FcmComponent
import app.messagestore.SendPriority
import app.messagestore.UpstreamMessageEntry
import app.threading.BrimevioSchedulers
import co.brimevio.plus.analytics.messages.upstream.EventMessage
import co.brimevio.plus.messaging.UpstreamMessageState
import co.brimevio.plus.tasks.UpstreamSenderTask
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.SendException
import config.ComponentRegistry
import core.CoreComponent
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestSdk

/**
 * FCM's events: a received push goes to the messaging hub, and an upstream parcel that FCM could
 * not send is split (too big) or scheduled again with a backoff.
 */
@RunWith(RobolectricTestRunner::class)
class FcmServiceTest {

    /**
     * Store reads run on the SDK thread, and blockingGet waits for their result.
     */
    private fun <T : Any> onSdk(block: () -> T): T = Single.fromCallable(block).subscribeOn(BrimevioSchedulers.brimevioThread).blockingGet()

    /**
     * Each round drains the SDK thread and idles the main looper so queued work can progress. The
     * wait fails after 5000 ms.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            TestSdk.drainSdkThread()
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * SendException's String constructor is not public, so it is opened and called by reflection
     * with the reason text.
     */
    private fun sendException(reason: String): SendException =
        SendException::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(reason)

    /** Sends [count] messages in one parcel, which FCM hands to Play services; gives its id. */
    private fun parcelSentThroughFcm(core: CoreComponent, count: Int): String {
        val hub = core.messagingHub()
        // Every message but the last is buffered. The last is sent IMMEDIATE, and the caller
        // expects all of them to leave in one parcel.
        repeat(count) { hub.send(EventMessage("m$it", MessageCategory.CUSTOM, null), if (it < count - 1) SendPriority.BUFFER else SendPriority.IMMEDIATE) }
        // With deliver = false the parcel stays undelivered, so the test can report a send error
        // for its id.
        return TestSdk.await(5, { it.isNotEmpty() }) { TestSdk.fcmParcels(deliver = false) }.keys.single()
    }

    private fun courier() = ComponentRegistry.instance.getComponent(FcmComponent::class.java)!!.getCourier()

    private fun entries(core: CoreComponent) = onSdk { core.messagingHub().messageStore.pendingMessages }

    private fun states(core: CoreComponent) = entries(core).map(UpstreamMessageEntry::messageState)

    @Test
    fun receivedPushParcelsGoToTheHub() {
        val hub = TestSdk.start().messagingHub()
        val received = mutableListOf<Any?>()
        hub.subscribeType(30) { received += it.data }
        val push = RemoteMessage.Builder("server@fcm.googleapis.com").setMessageId("push-1")
            .setData(mapOf("t30" to """{"k":"v"}""")).build()
        FcmService().onMessageReceived(push)
        // A parcel whose type JSON does not parse adds nothing to received.
        FcmService().onMessageReceived(RemoteMessage.Builder("s").setData(mapOf("t30" to "{broken")).build())
        // A parcel that carries its own message_id, with messages of two types.
        val other = mutableListOf<Any?>()
        hub.subscribeType(31) { other += it.data }
        FcmService().onMessageReceived(RemoteMessage.Builder("s")
            .setData(mapOf("message_id" to "own", "t30" to """{"k":"w"}""", "t31" to """{"n":1}""")).build())
        TestSdk.drainSdkThread()
        // The first message takes the RemoteMessage's own message id. The third takes the
        // message_id from its data.
        assertEquals(listOf(mapOf("k" to "v", "message_id" to "push-1"), mapOf("k" to "w", "message_id" to "own")), received)
        // Parsed numbers arrive as doubles, so "n" is 1.0.
        assertEquals(listOf(mapOf("n" to 1.0, "message_id" to "own")), other)
    }

    @Test
    fun aTooBigParcelIsSplitInTwoAndSentAgain() {
        val core = TestSdk.start()
        val parcelId = parcelSentThroughFcm(core, 3)
        // Subscribing before the error captures the failure that the sender emits for this parcel.
        val failures = courier().sender.failures.test()
        FcmService().onSendError(parcelId, sendException("messagetoobig"))
        TestSdk.drainSdkThread()

        // Every entry is in Retry with a parcel id.
        val halves = states(core).map { (it as UpstreamMessageState.Retry).parcelId!! }
        // The three messages split into halves of 2 and 1. Their ids end in -1 and -2 and share
        // the same prefix.
        assertEquals(2, halves.count { it.endsWith("-1") })
        assertEquals(1, halves.count { it.endsWith("-2") })
        assertEquals(1, halves.map { it.dropLast(2) }.toSet().size)
        failures.assertValue { it.parcelId == parcelId && it.cause is FcmParcelTooBigException }

        // The original and both halves are captured, three in all. Removing the original leaves
        // the two halves.
        val sent = TestSdk.await(5, { it.size == 3 }) { TestSdk.fcmParcels(deliver = false) } - parcelId
        // Counting "name": keys per payload shows that one half holds 2 messages and the other
        // holds 1.
        assertEquals(listOf(1, 2), sent.values.map { Regex("\"name\":").findAll(it).count() }.sorted())
    }

    @Test
    fun anotherFailureCountsAnAttemptAndRetriesAfterABackoff() {
        val core = TestSdk.start()
        val parcelId = parcelSentThroughFcm(core, 2)
        FcmService().onSendError(parcelId, sendException("service_not_available"))
        TestSdk.drainSdkThread()

        // After an ordinary failure no entry keeps a parcel id.
        states(core).forEach { assertEquals(null, (it as UpstreamMessageState.Retry).parcelId) }
        // Each of the two entries has one try counted under "fcm".
        assertEquals(listOf(1, 1), entries(core).map { it.tries["fcm"] })
        // 2^(1 + 2) seconds after the first failure.
        await("the retry") { 8000L in TestSdk.enqueuedDelays(UpstreamSenderTask.Options.taskName) }
    }
}
