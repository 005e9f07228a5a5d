/*
 * Simulates a geofence outliving a process. A first TestSdk.start() handles a parcel whose "t40"
 * entry defines geofence "home", and the Play services shadow records it in its static map. A
 * second start() subscribes to content type 77, and the shadow then fires an enter transition. The
 * geofence's "content" map must reach the new hub, whose subscriber receives its "geofence" value.
 */
package geofencing

import android.Manifest
import com.google.android.gms.location.Geofence
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.ShadowGoogleApiAvailability
import testsupport.ShadowLocationServices
import testsupport.TestSdk

/**
 * A geofence pushed in one process is registered with Play services, and its transition, which
 * Play services delivers to a later process, hands the geofence's content to that process's hub.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApiAvailability::class, ShadowLocationServices::class])
class GeofenceRestartTest {

    @Test
    fun aGeofencePushedBeforeARestartIsHandledWhenEntered() {
        // Fine location is granted before the SDK starts, so the permission is already held when
        // the parcel is handled.
        shadowOf(TestSdk.prepareHost()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val content = mapOf("message_id" to "m-home", "t77" to mapOf("geofence" to "home"))
        TestSdk.start().messagingHub().handleParcel(
            mapOf("t40" to mapOf("id" to "home", "lat" to 35.7, "long" to 51.4, "radius" to 100, "content" to content)), "p-1"
        )
        // Registration is asynchronous. This polls until the shadow's map, which outlives the
        // second start, holds the id.
        assertEquals(true, TestSdk.await(done = { it }) { "home" in ShadowLocationServices.geofences })

        // Synchronized because the hub may call the subscriber off the test thread.
        val handled = Collections.synchronizedList(mutableListOf<Any?>())
        TestSdk.start().messagingHub().subscribeType(77) { handled.add((it.data as Map<*, *>)["geofence"]) }
        ShadowLocationServices.transition("home", Geofence.GEOFENCE_TRANSITION_ENTER)
        assertEquals(listOf("home"), TestSdk.await(done = { it.isNotEmpty() }) { handled.toList() })
    }
}
