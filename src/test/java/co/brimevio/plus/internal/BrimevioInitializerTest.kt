package co.brimevio.plus.internal

import analytics.event.MessageCategory
import app.messagestore.SendPriority
import androidx.startup.InitializationProvider
import co.brimevio.plus.analytics.messages.upstream.EventMessage
import co.brimevio.plus.fcm.FcmCourier
import config.ComponentRegistry
import core.CoreComponent
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/**
 * The SDK's start-up: once the manifest's start-up provider has run, the core component is
 * registered with FCM as its courier, and an upstream message sent through its hub is handed to
 * Play services. (Robolectric does not create manifest providers when the application starts, so
 * the test creates it.)
 */
@RunWith(RobolectricTestRunner::class)
class BrimevioInitializerTest {

    @Test
    fun startUpRegistersTheCoreAndSentMessagesLeaveThroughFcm() {
        TestSdk.prepareHost()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "org.talrinor.bn.arq.androidx-startup")
        val core = ComponentRegistry.instance.getComponent(CoreComponent::class.java)
        assertNotNull(core)
        val hub = core!!.messagingHub()
        assertTrue(hub.parcelSender.couriers.single() is FcmCourier)
        hub.send(EventMessage("start-up", MessageCategory.CUSTOM, null), SendPriority.IMMEDIATE)

        val sent = TestSdk.await(5, { it.isNotEmpty() }) { TestSdk.fcmParcels(deliver = false).values }
        assertTrue(sent.toString(), sent.any { "{\"name\":\"start-up\"" in it })
    }
}
