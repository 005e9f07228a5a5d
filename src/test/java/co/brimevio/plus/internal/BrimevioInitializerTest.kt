package co.brimevio.plus.internal

import analytics.event.MessageCategory
import app.messagestore.SendPriority
import androidx.startup.InitializationProvider
import app.threading.BrimevioSchedulers
import co.brimevio.plus.analytics.messages.upstream.EventMessage
import config.ComponentRegistry
import core.CoreComponent
import io.reactivex.Single
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The SDK's start-up: once the manifest's start-up provider has run, the core component is
 * registered and an upstream message sent through its hub reaches the message store. (Robolectric
 * does not create manifest providers when the application starts, so the test creates it.)
 */
@RunWith(RobolectricTestRunner::class)
class BrimevioInitializerTest {

    @Test
    fun startUpRegistersTheCoreAndSentMessagesAreStored() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "org.talrinor.bn.arq.androidx-startup")
        val core = ComponentRegistry.instance.getComponent(CoreComponent::class.java)
        assertNotNull(core)
        val hub = core!!.messagingHub()
        val message = EventMessage("start-up", MessageCategory.CUSTOM, null)
        hub.send(message, SendPriority.SOON)

        // The store is kept on the SDK thread, so it is read there.
        val stored = Single.fromCallable { message.messageId in hub.messageStore.immediateIds }
            .subscribeOn(BrimevioSchedulers.brimevioThread)
        val deadline = System.currentTimeMillis() + 5000
        while (!stored.blockingGet() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(stored.blockingGet())
    }
}
