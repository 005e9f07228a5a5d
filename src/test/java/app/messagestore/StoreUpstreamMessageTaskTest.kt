/*
 * Checks, under Robolectric, how storing a pending upstream message behaves. Each store runs a
 * StoreUpstreamMessageTask on the SDK's scheduler thread and hands back its nullable entry, so a
 * test can assert on acceptance or refusal. The per-type cap comes from app config, so the config
 * is written before the stores it should govern. Completing an entry on that same thread lowers
 * the pending count again.
 */
package app.messagestore

import analytics.event.MessageCategory
import app.threading.BrimevioSchedulers
import co.brimevio.plus.analytics.messages.upstream.AnalyticsMessageTypes
import co.brimevio.plus.analytics.messages.upstream.EventMessage
import io.reactivex.Single
import java.util.Optional
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/**
 * Storing an upstream message: a duplicate id is refused, and each type has a cap on the pending
 * messages, from the config or built in; a removed message frees its place.
 */
@RunWith(RobolectricTestRunner::class)
class StoreUpstreamMessageTaskTest {

    /**
     * An RxJava Single cannot emit null, so the entry is wrapped in Optional. blockingGet waits
     * for the task on the SDK thread, and orElse(null) turns a refused message back into null.
     */
    private fun MessagingHub.store(message: PendingUpstreamMessage): UpstreamMessageEntry? =
        Single.fromCallable { Optional.ofNullable(StoreUpstreamMessageTask(this, message, SendPriority.WHENEVER, true, true, null, null)()) }
            .subscribeOn(BrimevioSchedulers.brimevioThread).blockingGet().orElse(null)

    private fun event(name: String) = EventMessage(name, MessageCategory.CUSTOM, null)

    @Test
    fun duplicatesAreRefusedAndTheConfiguredCapCountsOnlyPendingMessages() {
        val core = TestSdk.start()
        // With a cap of 2 for the EVENT type, "a" and "b" fit and "c", the third, is refused.
        core.appConfig().updateLong("max_pending_upstream_messages_for_type_${AnalyticsMessageTypes.EVENT}", 2)
        val hub = core.messagingHub()
        val first = event("a")
        val entry = hub.store(first)
        assertNotNull(entry)
        // Storing the same message object again reuses its id, so it is refused as a duplicate.
        assertNull("duplicate id", hub.store(first))
        assertNotNull(hub.store(event("b")))
        assertNull("over the cap of 2", hub.store(event("c")))

        // The entry is completed on the SDK thread, like the stores. Afterwards only "b" is
        // pending, so "d" takes the freed place and "e" meets the cap again.
        Single.fromCallable { entry!!.complete() }.subscribeOn(BrimevioSchedulers.brimevioThread).blockingGet()
        assertNotNull("a removed message frees its place", hub.store(event("d")))
        assertNull(hub.store(event("e")))
    }

    @Test
    fun withoutConfigTheDefaultCapApplies() {
        val core = TestSdk.start()
        val hub = core.messagingHub()
        // With no config at all, 50 events are accepted and the 51st is refused.
        repeat(50) { assertNotNull(hub.store(event("n$it"))) }
        assertNull(hub.store(event("too many")))

        // Raising the configured default to 51 admits one more message, so the pending count for
        // EVENT ends at exactly 51.
        core.appConfig().updateLong("default_max_pending_upstream_messages_per_type", 51)
        assertNotNull(hub.store(event("configured default")))
        assertEquals(51, hub.messageStore.pendingCountByType[AnalyticsMessageTypes.EVENT])
    }
}
