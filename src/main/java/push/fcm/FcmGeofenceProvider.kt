package push.fcm

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.SystemClock
import app.dispatch.AppSchedulers
import app.geofence.GeofenceRemover
import app.location.LocationTracker
import app.logging.Log
import app.logging.LogLevel
import app.messagestore.GeofenceLocator
import utilities.BrimevioUtils
import cache.TimeSpan
import co.brimevio.plus.messages.downstream.GeofenceMessage
import java.util.ArrayList

class FcmGeofenceProvider(
    val fcmFcmLocationUtils: LocationTracker,
    val fcmGeofenceManager: GeofenceRemover
) : GeofenceLocator {
    val providerName: String = "fcm"

    /**
     * Returns false without registering if Play services or fine location permission is missing,
     * or if the geofence has already expired.
     */
    override fun registerGeofence(message: GeofenceMessage): c6.r_2<Boolean> {
        if (!BrimevioUtils.isGooglePlayServicesAvailable(fcmGeofenceManager.context)) {
            Log.warning
                .withTag("FCM")
                .withLogLevel(LogLevel.DEBUG)
                .message("Gms APIs are not available. Will not register the geofence")
                .log()
            return c6.r_2.j(false)
        }

        // Passes for either the calling process or this app itself holding the permission.
        val checkPermission = fcmGeofenceManager.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            Log.warning
                .withTag("FCM")
                .withLogLevel(LogLevel.DEBUG)
                .message("Unable to add geofence due to missing location permissions")
                .log()
            return c6.r_2.j(false)
        }
        return try {
            // Milliseconds left until expiry; null when the message has no expiration date.
            val timeToExpire = message.expirationDate?.time?.minus(System.currentTimeMillis())
            // An expired geofence is also removed from the manager so it does not linger.
            if ((timeToExpire ?: 0L) < 0L) {
                Log.warn("FCM", "Attempted to register expired geofence, geofence will be removed")
                fcmGeofenceManager.removeGeofence(message.id)
                return c6.r_2.j(false)
            }

            // Transition types requested for the geofence
            val trigger = when {
                // Trigger 1 and any unrecognised value map to 5; only 2 passes through unchanged.
                message.trigger == 1 && (message.dwellTime?.toMillis() ?: 0L) <= 0L -> 5
                message.trigger == 1 && message.dwellTime != null -> 5
                message.trigger == 2 -> {
                    if ((message.dwellTime?.toMillis() ?: 0L) > 0L) {
                        Log.warn(
                            "FCM",
                            "Dwell times are not supported for geofences with `EXIT` triggers",
                            "Geofence" to message
                        )
                    }
                    2
                }
                else -> {
                    Log.warn(
                        "FCM",
                        "Invalid trigger value received for geofence: ${message.trigger}, using 'enter' trigger instead"
                    )
                    5
                }
            }

            val builder = d5.b_2.a_2()
            val requestId = message.id
            n4.n_2.g(requestId, "Request ID can't be set to null")
            builder.a = requestId
            builder.b(message.lat, message.long, message.radius)
            // No expiry becomes -1; otherwise the deadline moves onto the elapsed-realtime clock,
            // e.g. 60000 ms left gives elapsedRealtime() + 60000.
            val expirationDuration = timeToExpire ?: -1L
            builder.c = if (expirationDuration < 0L) -1L else SystemClock.elapsedRealtime() + expirationDuration
            builder.b = trigger
            // Responsiveness of the geofence notifications
            if (message.responsiveness != null && message.responsiveness!!.toMillis() >= 0) {
                // Negative responsiveness is skipped; values above Int.MAX_VALUE ms overflow in
                // toInt().
                builder.h = message.responsiveness!!.toMillis().toInt()
            }
            // Time the user has to stay inside the geofence before it triggers
            if (trigger == 5) {
                // A missing dwell time is sent as 0.
                builder.i = message.dwellTime?.toMillis()?.toInt() ?: 0
            }
            val geofence = builder.a()

            // Without an explicit flag, only trigger 1 fires on init.
            val triggerOnInit = message.triggerOnInit ?: (message.trigger == 1)
            val geofences = ArrayList<b5.x_2>()
            // Yields 5 only when firing on init with trigger 5; otherwise 0.
            val initialTrigger = if (triggerOnInit) (if (trigger != 5) 0 else 5) and 7 else 0
            geofences.add(geofence)
            // Always holds, since exactly one geofence was just added.
            n4.n_2.b(!geofences.isEmpty(), "No geofence has been added to this request.")
            val request = d5.e_2(geofences, initialTrigger, "", null)

            val addGeofence = fcmGeofenceManager.addGeofence(request, message)
            // The add result is routed through the background scheduler.
            addGeofence.q(AppSchedulers.background)
                .l(AppSchedulers.background)
        } catch (ex: Exception) {
            // Exceptions are wrapped into the returned value instead of propagating.
            y2.n_2<Boolean>(p1.m_2(ex, 1), 2)
        }
    }

    override fun getLocationUpdates(): c6.g_2<Location> {
        return fcmFcmLocationUtils.lastLocation
    }

    override fun checkLocationPermission(): c6.r_2<Boolean> {
        return fcmFcmLocationUtils.checkAvailability()
    }

    override fun cancelLocationRequest(timeout: TimeSpan) {
        fcmFcmLocationUtils.requestLocationUpdates(timeout)
    }

    override fun getLastGeofenceId(): c6.l_2<String> {
        return fcmGeofenceManager.ids
    }

    override fun getLocationFor(timeout: TimeSpan): c6.g_2<Location> {
        return fcmFcmLocationUtils.getLocationFor(timeout)
    }

    override fun removeGeofence(id: String): c6.r_2<Boolean> {
        return fcmGeofenceManager.removeGeofence(id)
    }

    override fun toString(): String {
        return "Google Geo Provider"
    }
}
