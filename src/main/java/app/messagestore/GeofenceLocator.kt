package app.messagestore

import android.location.Location
import cache.TimeSpan
import co.brimevio.plus.messages.downstream.GeofenceMessage

/**
 * Location lookup and geofence handling; removal goes by request id, not by geofence message.
 */
interface GeofenceLocator {
    fun getLocationFor(updateDuration: TimeSpan): c6.g_2<Location>
    fun checkLocationPermission(): c6.r_2<Boolean>
    fun getLocationUpdates(): c6.g_2<Location>
    fun registerGeofence(geofenceMessage: GeofenceMessage): c6.r_2<Boolean>
    fun removeGeofence(requestId: String): c6.r_2<Boolean>
    fun getLastGeofenceId(): c6.l_2<String>
    fun cancelLocationRequest(updateDuration: TimeSpan)
}
