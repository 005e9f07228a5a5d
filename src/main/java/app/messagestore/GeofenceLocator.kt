/*
 * Contract for location and geofence access: one-off, last-known or periodic location fixes, an
 * availability check, and registering, removing and listing geofences, with each async result
 * delivered through RxJava types.
 */
package app.messagestore

import android.location.Location
import cache.TimeSpan
import co.brimevio.plus.messages.downstream.GeofenceMessage

interface GeofenceLocator {
    fun getLocationFor(updateDuration: TimeSpan): io.reactivex.Maybe<Location>
    fun checkLocationAvailability(): io.reactivex.Single<Boolean>
    fun getLastLocation(): io.reactivex.Maybe<Location>
    fun registerGeofence(geofenceMessage: GeofenceMessage): io.reactivex.Single<Boolean>
    fun removeGeofence(requestId: String): io.reactivex.Single<Boolean>
    fun getAddedGeofenceIds(): io.reactivex.Observable<String>
    fun requestLocationUpdates(updateDuration: TimeSpan)
}
