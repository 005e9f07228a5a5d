/*
 * The SDK is started in init, which runs before the property initialisers below since it is
 * declared first, so FcmComponent is registered when the provider is read. One test checks that
 * lookups without Play services give null or false and that the geofence manager keeps nothing;
 * the other hands a LocationResult straight to the tracker and polls its subject.
 */
package app.location

import android.location.Location
import app.fcm.FcmComponent
import cache.TimeSpan
import co.brimevio.plus.messages.downstream.GeofenceMessage
import com.google.android.gms.location.LocationResult
import config.ComponentRegistry
import geofencing.GeofenceManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/**
 * Location and geofences where Play services are missing (as under Robolectric): lookups complete
 * empty or false and a geofence is not kept; a fix the fused provider reports is still published.
 */
@RunWith(RobolectricTestRunner::class)
class LocationWithoutPlayServicesTest {
    init {
        TestSdk.start()
    }

    private val provider = ComponentRegistry.instance.getComponent(FcmComponent::class.java)!!.getTracker()
    private val tracker = provider.locationTracker

    @Test
    fun lookupsCompleteEmptyAndGeofencesAreNotRegistered() {
        // blockingGet gives null when the lookup completes without a value.
        assertNull(tracker.getLastLocation().blockingGet())
        assertFalse(tracker.checkAvailability().blockingGet())
        assertNull(tracker.getLocationFor(TimeSpan(1, TimeUnit.SECONDS)).blockingGet())

        val geofence = GeofenceMessage("home", 35.7, 51.4, 100f, content = mapOf("message_id" to "m"))
        assertFalse(provider.registerGeofence(geofence).blockingGet())
        val manager = ComponentRegistry.instance.getComponent(GeofenceManager::class.java)!!
        // Registration reported false above, and after this call the manager has no entry under
        // the geofence's id.
        manager.addOrUpdateGeofence(geofence)
        assertNull(manager.geofences["home"])
    }

    @Test
    fun aLocationResultPublishesItsNewestLocation() {
        val older = Location("fused").apply { latitude = 1.0; longitude = 2.0 }
        val newest = Location("fused").apply { latitude = 3.0; longitude = 4.0 }
        tracker.onLocationResult(LocationResult.create(listOf(older, newest)))
        val deadline = System.currentTimeMillis() + 5000
        // The location is published asynchronously, so the subject is polled for up to 5 s.
        while (tracker.locationSubject.value == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // assertSame shows the result's last location is published as the very same object.
        assertSame(newest, tracker.locationSubject.value)
        assertEquals(3.0, tracker.locationSubject.value!!.latitude, 0.0)
    }
}
