package app.location

import android.content.Context
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import b5.t_2
import c6.g_2
import c6.h_2
import c6.r_2
import c6.s_2
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import h5.e_2
import h5.k_2
import h5.v_2
import logging.Logger
import analytics.goal.n0_2
import m4.a0_2
import m4.b0_2
import m4.c0_2
import m4.d0_2
import m4.f0_2
import m4.k0_2
import m4.m_2
import n4.n_2
import cache.TimeSpan

/**
 * Location tracker that uses the GMS fused location provider
 */
class LocationTracker(
    val context: Context,
    val fusedLocationProviderClient: d5.a_2
) : d5.f_2() {
    /**
     * Every location forwarded by the callback is published here.
     */
    var locationSubject = y2.d<Location>()

    override fun a(locationResult: LocationResult) {
        n7.b_2.I {
            val locations = locationResult.d
            // Only the newest location, the last one in the batch, is forwarded. An empty batch
            // publishes nothing.
            val location = if (locations.size == 0) null else locations[locations.size - 1]

            if (location != null) {
                Logger.debug(
                    "FCM",
                    "New location received ${System.currentTimeMillis()}",
                    "Lat" to location.latitude,
                    "Long" to location.longitude
                )
                locationSubject.e(location)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getLastLocation(): g_2<Location> {
        if (!n7.b_2.t(context)) return l6.e_2.d as g_2<Location>

        return l6.c_2<Location> { emitter ->
            // Last known location request
            val request = m_2.a()
            request.a = e.r_2(fusedLocationProviderClient, 18)
            request.d = 2414
            val task = fusedLocationProviderClient.b(0, request.a()) as v_2
            task.g(k_2.a, LastLocationSuccessListener<Location>(emitter))
            task.e(k_2.a, LastLocationFailureListener(emitter))
        }
    }

    fun requestLocationUpdates(timeout: TimeSpan) {
        if (!n7.b_2.t(context)) return

        val request = LocationRequest()
        request.l = true
        LocationRequest.c(10000L)
        request.e = 10000L
        // Unless a fastest interval was set explicitly, it defaults to a sixth of the interval:
        // 10000 / 6 gives 1666 ms.
        if (!request.g) {
            request.f = (10000L / 6.0).toLong()
        }
        LocationRequest.c(2000L)
        // The explicit 2000 ms fastest interval replaces that 1666 ms default and marks it as set.
        request.g = true
        request.f = 2000L
        request.d = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        request.i = 1
        val timeoutMillis = timeout.toMillis()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Expiry is an absolute elapsed-realtime value. The sum is capped at Long.MAX_VALUE
        // instead of overflowing. For example, a 60000 ms timeout at 5000 ms uptime gives 65000.
        request.h = if (timeoutMillis > Long.MAX_VALUE - elapsedRealtime) {
            Long.MAX_VALUE
        } else {
            (timeoutMillis + elapsedRealtime)
        }
        // A negative timeout can make the sum negative, so the result is clamped to 0.
        request.h = request.h.coerceAtLeast(0)

        // Registers this callback for updates delivered on the main looper
        val client = fusedLocationProviderClient
        // Updates arrive on the main looper. The current thread's looper is only a fallback and
        // requires Looper.prepare() to have been called.
        var looper: Looper? = Looper.getMainLooper()
        val requestWrapper = t_2(request, t_2.o, null, false, false, false, null, false, false, null, Long.MAX_VALUE)
        if (looper == null) {
            n_2.i(
                Looper.myLooper() != null,
                "Can't create handler inside thread that has not called Looper.prepare()"
            )
            looper = Looper.myLooper()
        }
        val callbackName = d5.f_2::class.java.simpleName
        n_2.g(looper, "Looper must not be null")
        val listenerHolder = m4.g_2<d5.f_2>(looper, this, callbackName)
        val unregisterCall = d5.h_2(client, listenerHolder)
        val registerCall = n0_2(client, unregisterCall, this, null, requestWrapper, listenerHolder, 3)
        val registration = m4.k_2<Any, d5.f_2>(null)
        registration.a = registerCall
        registration.b = unregisterCall
        registration.c = listenerHolder
        registration.d = 2436
        val listenerKey = registration.c.c
        // Registration fails fast here if the holder has no listener key.
        n_2.g(listenerKey, "Key must not be null")
        val holder = registration.c
        val methodKey = registration.d
        val registerMethod = d0_2(registration, holder, null, true, methodKey)
        val unregisterMethod = f0_2(registration, listenerKey)
        val onSuspended = c0_2.d
        n_2.g(holder.c, "Listener has already been released.")
        val manager = client.h
        val taskSource = h5.j_2<Void>()
        // The task source is registered with the manager before the registration message is
        // posted.
        manager.b(taskSource, methodKey, client)
        val registrationCall = k0_2(b0_2(registerMethod, unregisterMethod, onSuspended), taskSource)
        val handler = manager.m
        // Registration is posted as message 8 to the manager's handler. It completes
        // asynchronously, after this method has returned.
        handler.sendMessage(handler.obtainMessage(8, a0_2(registrationCall, manager.i.get(), client)))
    }

    fun checkAvailability(): r_2<Boolean> {
        if (!n7.b_2.t(context)) return r_2.j(false)

        return o6.a_2<Boolean> { emitter ->
            // Location availability request
            val request = m_2.a()
            request.a = n7.b_2.f
            request.d = 2416
            val task = fusedLocationProviderClient.b(0, request.a()) as v_2
            task.g(k_2.a, LocationAvailabilitySuccessListener<LocationAvailability>(emitter))
            task.e(k_2.a, LocationAvailabilityFailureListener(emitter))
        }
    }

    class LastLocationSuccessListener<TResult>(val callback: h_2<Location>) : h5.f_2<Location> {
        override fun d(location: Location?) {
            Logger.traceData(
                "FCM",
                "Last known location retrieved",
                "Location" to location?.let { "${it.latitude} ${it.longitude}" },
                "Time" to location?.time
            )
            // A null location calls a() instead of b(), so null is never passed downstream.
            if (location == null) {
                callback.a()
            } else {
                callback.b(location)
            }
        }
    }

    class LastLocationFailureListener(val callback: h_2<Location>) : e_2 {
        override fun c(e: Exception) {
            callback.c(e)
        }
    }

    class LocationAvailabilitySuccessListener<TResult>(val callback: s_2<Boolean>) :
        h5.f_2<LocationAvailability> {
        override fun d(locationAvailability: LocationAvailability) {
            // True only when g is below 1000. For example, 0 gives true and 1000 gives false.
            callback.a(locationAvailability.g < 1000)
        }
    }

    class LocationAvailabilityFailureListener(val callback: s_2<Boolean>) : e_2 {
        override fun c(e: Exception) {
            callback.b(e)
        }
    }
}
