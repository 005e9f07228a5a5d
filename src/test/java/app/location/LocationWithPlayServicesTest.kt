/*
 * Installs shadows for Play services availability and LocationServices so the SDK's tracker takes
 * its Play services path, then collects what the tracker emits. ShadowLocationServices.location is
 * the location both calls are expected to give.
 */
package app.location

import android.location.Location
import app.fcm.FcmComponent
import cache.TimeSpan
import config.ComponentRegistry
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.ShadowGoogleApiAvailability
import testsupport.ShadowLocationServices
import testsupport.TestSdk

/**
 * With Play services, the tracker gives the fused provider's last location, and a request gets
 * the one update the provider reports.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApiAvailability::class, ShadowLocationServices::class])
class LocationWithPlayServicesTest {

    @Test
    fun theTrackerGivesTheLastLocationAndOneUpdate() {
        TestSdk.start()
        val tracker = ComponentRegistry.instance.getComponent(FcmComponent::class.java)!!.getTracker()
        // Synchronized because the subscriptions may add from other threads while the test polls
        // the list.
        val locations = Collections.synchronizedList(mutableListOf<Location>())
        tracker.getLastLocation().subscribe { locations.add(it) }
        tracker.getLocationFor(TimeSpan(5, TimeUnit.SECONDS)).subscribe { locations.add(it) }
        val location = ShadowLocationServices.location
        // The expected list holds the same location twice, one from each call, gathered within the
        // await's wait.
        assertEquals(listOf(location, location), TestSdk.await(done = { it.size == 2 }) { locations.toList() })
    }
}
