/*
 * Implements GeofenceLocator by sending location queries to a LocationTracker and geofence add,
 * list and remove calls to a GeofenceRemover. registerGeofence first requires Play Services and
 * fine-location permission, and resolves to false if either is missing. It then discards expired
 * messages and maps the message trigger to transition flags. Finally it builds a GeofencingRequest
 * holding one geofence and passes it to the remover on the cpu scheduler. Exceptions thrown while
 * the request is built come back as an error Single and are not thrown to the caller.
 */
package push.fcm

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.SystemClock
import app.threading.BrimevioSchedulers
import app.geofence.GeofenceRemover
import app.location.LocationTracker
import app.logging.Logs
import app.logging.LogLevel
import app.messagestore.GeofenceLocator
import utilities.BrimevioUtils
import cache.TimeSpan
import co.brimevio.plus.messages.downstream.GeofenceMessage
import java.util.ArrayList
import app.utils.rx.subscribeSafely
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

class FcmGeofenceProvider(
    val locationTracker: LocationTracker,
    val fcmGeofenceManager: GeofenceRemover
) : GeofenceLocator {
    val providerName: String = "fcm"

    override fun registerGeofence(message: GeofenceMessage): Single<Boolean> {
        // Missing Play Services is not treated as an error: the Single resolves to false and
        // nothing is registered.
        if (!BrimevioUtils.isGooglePlayServicesAvailable(fcmGeofenceManager.context)) {
            Logs.logger.newWarnEvent()
                .withTag("FCM")
                .withLogLevel(LogLevel.DEBUG)
                .message("Gms APIs are not available. Will not register the geofence")
                .log()
            return Single.just(false)
        }

        // Only fine-location permission is checked, and a denial also resolves to false.
        val checkPermission = fcmGeofenceManager.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            Logs.logger.newWarnEvent()
                .withTag("FCM")
                .withLogLevel(LogLevel.DEBUG)
                .message("Unable to add geofence due to missing location permissions")
                .log()
            return Single.just(false)
        }
        // The early return inside this block exits the whole method, not just the try expression.
        return try {
            // Milliseconds until expiry, or null when the message has no expiration date; for
            // example, an expiry 10,000 ms from now gives 10000.
            val timeToExpire = message.expirationDate?.time?.minus(System.currentTimeMillis())
            // Null counts as 0 here, so geofences with no expiry are kept. An already expired
            // geofence is removed by id in the background and the call reports false.
            if ((timeToExpire ?: 0L) < 0L) {
                Logs.logger.warnData("FCM", "Attempted to register expired geofence, geofence will be removed")
                fcmGeofenceManager.removeGeofence(message.id).ignoreElement().subscribeSafely(arrayOf("FCM"))
                return Single.just(false)
            }

            // Transition types requested for the geofence
            val trigger = when {
                // Both trigger-1 branches yield 5, so trigger 1 always maps to 5 whatever the
                // dwell time. The result of this when is only ever 5 or 2.
                message.trigger == 1 && (message.dwellTime?.toMillis() ?: 0L) <= 0L -> 5
                message.trigger == 1 && message.dwellTime != null -> 5
                // Trigger 2 maps to 2, and any dwell time it carries only causes a warning.
                message.trigger == 2 -> {
                    if ((message.dwellTime?.toMillis() ?: 0L) > 0L) {
                        Logs.logger.warnData(
                            "FCM",
                            "Dwell times are not supported for geofences with `EXIT` triggers",
                            "Geofence" to message
                        )
                    }
                    2
                }
                else -> {
                    // An unknown trigger falls back to 5 with a warning instead of failing the
                    // registration.
                    Logs.logger.warnData(
                        "FCM",
                        "Invalid trigger value received for geofence: ${message.trigger}, using 'enter' trigger instead"
                    )
                    5
                }
            }

            val builder = Geofence.Builder()
            val requestId = message.id
            builder.setRequestId(requestId)
            builder.setCircularRegion(message.lat, message.long, message.radius)
            // A missing expiry is passed to the builder as -1 rather than 0.
            val expirationDuration = timeToExpire ?: -1L
            builder.setExpirationDuration(expirationDuration)
            builder.setTransitionTypes(trigger)
            // Responsiveness of the geofence notifications
            if (message.responsiveness != null && message.responsiveness!!.toMillis() >= 0) {
                // Set only for non-negative values; otherwise the builder keeps its own default.
                builder.setNotificationResponsiveness(message.responsiveness!!.toMillis().toInt())
            }
            // Time the user has to stay inside the geofence before it triggers
            if (trigger == 5) {
                // Applied only when the trigger is 5; a null dwell time gives a delay of 0.
                builder.setLoiteringDelay(message.dwellTime?.toMillis()?.toInt() ?: 0)
            }
            val geofence = builder.build()

            // When the message gives no flag, only trigger-1 messages fire on initialisation.
            val triggerOnInit = message.triggerOnInit ?: (message.trigger == 1)
            val geofences = ArrayList<Geofence>()
            // The value is non-zero only when triggerOnInit is set and the trigger is 5, since 5
            // and 7 = 5. Trigger 2 always gives 0.
            val initialTrigger = if (triggerOnInit) (if (trigger != 5) 0 else 5) and 7 else 0
            geofences.add(geofence)
            // The list always holds exactly the one geofence added above, so this check passes.
            Preconditions.checkArgument(!geofences.isEmpty(), "No geofence has been added to this request.")
            val request = GeofencingRequest.Builder().addGeofences(geofences).setInitialTrigger(initialTrigger).build()

            val addGeofence = fcmGeofenceManager.addGeofence(request, message)
            // Subscribing to the add call and delivering its result both happen on the cpu
            // scheduler, but nothing runs until the caller subscribes.
            addGeofence.subscribeOn(BrimevioSchedulers.cpu)
                .observeOn(BrimevioSchedulers.cpu)
        } catch (ex: Exception) {
            Single.error<Boolean>(ex)
        }
    }

    override fun getLastLocation(): Maybe<Location> {
        return locationTracker.getLastLocation()
    }

    override fun checkLocationAvailability(): Single<Boolean> {
        return locationTracker.checkAvailability()
    }

    override fun requestLocationUpdates(timeout: TimeSpan) {
        locationTracker.requestLocationUpdates(timeout)
    }

    override fun getAddedGeofenceIds(): Observable<String> {
        // Streams the ids that the manager reports as added.
        return fcmGeofenceManager.ids
    }

    override fun getLocationFor(timeout: TimeSpan): Maybe<Location> {
        return locationTracker.getLocationFor(timeout)
    }

    override fun removeGeofence(id: String): Single<Boolean> {
        // Removal is delegated directly, without the Play Services or permission checks that
        // registration performs.
        return fcmGeofenceManager.removeGeofence(id)
    }

    override fun toString(): String {
        // Fixed display name, separate from providerName.
        return "Google Geo Provider"
    }
}
