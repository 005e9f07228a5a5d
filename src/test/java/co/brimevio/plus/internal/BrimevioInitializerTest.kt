package co.brimevio.plus.internal

import analytics.event.MessageCategory
import app.messagestore.SendPriority
import co.brimevio.plus.analytics.messages.upstream.EventMessage
import co.brimevio.plus.fcm.FcmCourier
import config.ComponentRegistry
import core.CoreComponent
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/**
 * The SDK's start-up: once the manifest's start-up provider has run, the core component is
 * registered with FCM as its courier, and an upstream message sent through its hub is handed to
 * Play services.
 */
@RunWith(RobolectricTestRunner::class)
class BrimevioInitializerTest {

    @Test
    fun startUpRegistersTheCoreAndSentMessagesLeaveThroughFcm() {
        TestSdk.startProcess()
        val core = ComponentRegistry.instance.getComponent(CoreComponent::class.java)
        assertNotNull(core)
        val hub = core!!.messagingHub()
        assertTrue(hub.parcelSender.couriers.single() is FcmCourier)
        hub.send(EventMessage("start-up", MessageCategory.CUSTOM, null), SendPriority.IMMEDIATE)

        val sent = TestSdk.await(5, { it.isNotEmpty() }) { TestSdk.fcmParcels(deliver = false).values }
        assertTrue(sent.toString(), sent.any { "{\"name\":\"start-up\"" in it })
    }
}
