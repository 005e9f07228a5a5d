/*
 * Wraps the GMS fused location provider in RxJava types. The class is itself the LocationCallback:
 * requestLocationUpdates registers it for a single update, and onLocationResult pushes the newest
 * fix into locationSubject. getLocationFor ties the two together by watching locationSubject and
 * requesting the update when subscribed. getLastLocation and checkAvailability wrap one-shot GMS
 * tasks whose listeners run on the main thread. When Play services are unavailable, the
 * Rx-returning calls yield empty or false and requestLocationUpdates does nothing.
 */
package app.location

import android.content.Context
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import app.logging.Logs
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.common.internal.Preconditions
import com.jakewharton.rxrelay2.BehaviorRelay
import utilities.BrimevioUtils
import cache.TimeSpan
import java.util.concurrent.TimeUnit

/**
 * Location tracker that uses the GMS fused location provider
 */
class LocationTracker(
    val context: Context,
    val fusedLocationProviderClient: FusedLocationProviderClient
) : LocationCallback() {
    /**
     * Every location forwarded by the callback is published here.
     * The newest one stays readable as [BehaviorRelay.getValue].
     */
    var locationSubject = BehaviorRelay.create<Location>()

    /**
     * Only the last entry of the batch is published to locationSubject; an empty batch publishes
     * nothing. The work is handed to BrimevioUtils.runOnCpu rather than done on the callback's
     * looper thread.
     */
    override fun onLocationResult(locationResult: LocationResult) {
        BrimevioUtils.runOnCpu {
            val locations = locationResult.locations
            val location = if (locations.size == 0) null else locations[locations.size - 1]

            if (location != null) {
                Logs.logger.debug(
                    "FCM",
                    "New location received ${System.currentTimeMillis()}",
                    "Lat" to location.latitude,
                    "Long" to location.longitude
                )
                locationSubject.accept(location)
            }
        }
    }

    /**
     * Emits the provider's last known location. It completes empty when the task succeeds with
     * null, and errors with the task's exception when the task fails.
     */
    @Suppress("UNCHECKED_CAST")
    fun getLastLocation(): Maybe<Location> {
        if (!BrimevioUtils.isGooglePlayServicesAvailable(context)) return Maybe.empty()

        return Maybe.create<Location> { emitter ->
            // Last known location request
            val task = fusedLocationProviderClient.lastLocation
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, LastLocationSuccessListener(emitter))
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, LastLocationFailureListener(emitter))
        }
    }

    /**
     * Registers this tracker for a single balanced-power fix, waiting for an accurate location,
     * that GMS stops trying to deliver once the timeout passes; the result arrives through
     * onLocationResult.
     */
    fun requestLocationUpdates(timeout: TimeSpan) {
        if (!BrimevioUtils.isGooglePlayServicesAvailable(context)) return

        val request = LocationRequest()
        request.setWaitForAccurateLocation(true)
        request.setInterval(10000L)
        request.setFastestInterval(2000L)
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        request.setNumUpdates(1)
        val timeoutMillis = timeout.toMillis()
        // Expiration is an absolute elapsedRealtime value, so the timeout is added to the current
        // uptime. The comparison caps the sum at Long.MAX_VALUE instead of letting it overflow.
        // For example, a 30000 ms timeout at uptime 5000000 gives 5030000.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val expireAt = if (timeoutMillis > Long.MAX_VALUE - elapsedRealtime) {
            Long.MAX_VALUE
        } else {
            (timeoutMillis + elapsedRealtime)
        }
        // Keeps a negative timeout from giving an expiration below zero: timeout -10000 at uptime
        // 5000 sums to -5000, which becomes 0.
        request.setExpirationTime(expireAt.coerceAtLeast(0))

        // Registers this callback for updates delivered on the main looper
        val client = fusedLocationProviderClient
        // The main looper is used normally. The myLooper fallback only runs if getMainLooper
        // returns null, and it then requires the calling thread to have prepared a looper.
        var looper: Looper? = Looper.getMainLooper()
        if (looper == null) {
            Preconditions.checkState(
                Looper.myLooper() != null,
                "Can't create handler inside thread that has not called Looper.prepare()"
            )
            looper = Looper.myLooper()
        }
        client.requestLocationUpdates(request, this, Preconditions.checkNotNull(looper, "Looper must not be null"))
    }

    /**
     * Requests a single location update and emits the first new location that arrives within
     * [timeout]. Completes empty when none arrives in time or Play services are missing.
     */
    fun getLocationFor(timeout: TimeSpan): Maybe<Location> {
        if (!BrimevioUtils.isGooglePlayServicesAvailable(context)) return Maybe.empty()

        // Defer reads the relay's current value at subscription time, not call time. Because a
        // BehaviorRelay replays that cached value to new subscribers, the identity filter below is
        // what skips it and waits for a new Location instance.
        return Maybe.defer {
            val previous = locationSubject.value
            // firstElement takes one new fix, and timeout switches to an empty Maybe if none
            // arrives in time. doOnSubscribe makes the update request, with the same timeout, when
            // the chain is subscribed.
            locationSubject.filter { it !== previous }
                .firstElement()
                .timeout(timeout.toMillis(), TimeUnit.MILLISECONDS, Maybe.empty())
                .doOnSubscribe { requestLocationUpdates(timeout) }
        }
    }

    /**
     * Emits GMS's isLocationAvailable flag, false without Play services, or the task's error.
     */
    fun checkAvailability(): Single<Boolean> {
        if (!BrimevioUtils.isGooglePlayServicesAvailable(context)) return Single.just(false)

        return Single.create<Boolean> { emitter ->
            // Location availability request
            val task = fusedLocationProviderClient.locationAvailability
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, LocationAvailabilitySuccessListener(emitter))
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, LocationAvailabilityFailureListener(emitter))
        }
    }

    /**
     * A null location from the task completes the Maybe empty instead of emitting.
     */
    class LastLocationSuccessListener(val callback: MaybeEmitter<Location>) : OnSuccessListener<Location> {
        override fun onSuccess(location: Location?) {
            Logs.logger.traceData(
                "FCM",
                "Last known location retrieved",
                "Location" to location?.let { "${it.latitude} ${it.longitude}" },
                "Time" to location?.time
            )
            if (location == null) {
                callback.onComplete()
            } else {
                callback.onSuccess(location)
            }
        }
    }

    class LastLocationFailureListener(val callback: MaybeEmitter<Location>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            callback.onError(e)
        }
    }

    class LocationAvailabilitySuccessListener(val callback: SingleEmitter<Boolean>) :
        OnSuccessListener<LocationAvailability> {
        override fun onSuccess(locationAvailability: LocationAvailability) {
            callback.onSuccess(locationAvailability.isLocationAvailable)
        }
    }

    class LocationAvailabilityFailureListener(val callback: SingleEmitter<Boolean>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            callback.onError(e)
        }
    }
}
