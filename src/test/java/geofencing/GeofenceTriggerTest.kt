/*
 * Feeds geofence triggers straight into GeofenceManager through MultiEventHandler and checks what
 * reaches a hub subscriber for content type 77. Geofences are put into the manager's map by hand.
 * Each trigger's work is queued, and drainSdkThread runs it before the asserts. A rate limit
 * passes one of two quick triggers, and a trigger limit of 2 passes two of three and then removes
 * the geofence. A trigger for an id with no geofence is logged, and its stored count is cleared.
 */
package geofencing

import android.util.Log
import app.handlers.MultiEventHandler
import cache.TimeSpan
import co.brimevio.plus.messages.downstream.GeofenceMessage
import config.ComponentRegistry
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testsupport.TestSdk

/**
 * A triggered geofence (as FcmGeofenceReceiver reports it) hands its content to the hub as a
 * downstream parcel, unless its rate limit or trigger limit drops the trigger.
 */
@RunWith(RobolectricTestRunner::class)
class GeofenceTriggerTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own hub lookup, subscriber list
     * and subscription.
     */
    private val hub = TestSdk.start().messagingHub()
    private val manager = ComponentRegistry.instance.getComponent(GeofenceManager::class.java)!!
    private val handled: MutableList<Any?> = Collections.synchronizedList(mutableListOf())

    init {
        hub.subscribeType(CONTENT_TYPE) { handled.add((it.data as Map<*, *>)["geofence"]) }
    }

    /**
     * The content key is built from CONTENT_TYPE ("t77"), so the subscription made in init matches
     * it.
     */
    private fun geofence(id: String, rateLimit: TimeSpan? = null, triggerLimit: Int? = null) = GeofenceMessage(
        id, 35.7, 51.4, 100f, rateLimit = rateLimit, triggerLimit = triggerLimit,
        content = mapOf("message_id" to "m-$id", "t$CONTENT_TYPE" to mapOf("geofence" to id))
    )

    /**
     * Each call builds a new handler around the manager and passes it the geofence id.
     */
    private fun trigger(id: String) = MultiEventHandler(manager, 2).invoke(id)

    @Test
    fun triggersHandTheContentToTheHubUntilTheRateOrTriggerLimitDropsThem() {
        manager.geofences["rated"] = geofence("rated", rateLimit = TimeSpan(10, TimeUnit.MINUTES))
        manager.geofences["limited"] = geofence("limited", triggerLimit = 2)
        // Both triggers fall inside one 10-minute window. Only the first passes, and only it is
        // counted, as the count of 1 below shows.
        repeat(2) { trigger("rated") }
        // The third trigger is past the limit of 2. It is dropped and the geofence is removed, as
        // the null below shows.
        repeat(3) { trigger("limited") }
        TestSdk.drainSdkThread()

        assertEquals(listOf("rated", "limited", "limited"), handled.toList())
        assertEquals(1, manager.triggerCounts["rated"])
        assertNotNull(manager.geofences["rated"])
        assertNull(manager.geofences["limited"])
    }

    @Test
    fun aTriggerOfAnUnknownGeofenceIsLoggedAndItIsRemoved() {
        // A leftover count with no matching geofence, which the trigger must clear.
        manager.triggerCounts["gone"] = 4
        trigger("gone")
        TestSdk.drainSdkThread()

        assertTrue(handled.isEmpty())
        assertNull(manager.triggerCounts["gone"])
        assertTrue(ShadowLog.getLogsForTag("Brimevio").any {
            it.type == Log.ERROR && it.msg.contains("geofence data is missing")
        })
    }

    private companion object {
        const val CONTENT_TYPE = 77
    }
}
