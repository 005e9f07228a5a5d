package testsupport

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/*
 * Stand-in for Play services, which can't run here: Robolectric shadows that a test registers with
 * @Config(shadows = [ShadowGoogleApiAvailability::class, ShadowLocationServices::class]).
 */

/** Play services reported available. */
@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}

/**
 * The location clients: the geofencing client keeps the geofences it is given (for the life of the
 * test, as Play services keeps them across the app's processes) and [transition] hands a transition
 * to their PendingIntent; the fused client gives [location] as the last location and as the one
 * update a request gets.
 */
@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        val geofences: MutableMap<String, Geofence> = ConcurrentHashMap()
        private var geofenceIntent: PendingIntent? = null
        val location = Location("fused").apply { latitude = 35.7; longitude = 51.4 }

        @JvmStatic
        @Implementation
        fun getGeofencingClient(context: Context): GeofencingClient = client { name, args ->
            when (name) {
                "addGeofences" -> {
                    (args[0] as GeofencingRequest).geofences.forEach { geofences[it.requestId] = it }
                    geofenceIntent = args[1] as PendingIntent
                }
                "removeGeofences" -> (args[0] as List<*>).forEach { geofences.remove(it) }
                else -> throw UnsupportedOperationException(name)
            }
            Tasks.forResult<Void>(null)
        }

        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = client { name, args ->
            when (name) {
                "getLastLocation" -> Tasks.forResult(location)
                "requestLocationUpdates" -> {
                    Handler(args[2] as Looper).post {
                        (args[1] as LocationCallback).onLocationResult(LocationResult.create(listOf(location)))
                    }
                    Tasks.forResult<Void>(null)
                }
                else -> throw UnsupportedOperationException(name)
            }
        }

        /**
         * Sends the PendingIntent with the extras GeofencingEvent.fromIntent reads: the transition,
         * the geofences (each a marshalled parcel) and the location. Robolectric hands a broadcast
         * only to receivers registered at run time, so the receiver the sent intent names is
         * started here, as Android starts a manifest's receiver.
         */
        fun transition(id: String, transition: Int) {
            val parcel = Parcel.obtain()
            (geofences.getValue(id) as Parcelable).writeToParcel(parcel, 0)
            val intent = Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
                .putExtra("com.google.android.location.intent.extra.triggering_location", location)
            parcel.recycle()
            val app = RuntimeEnvironment.getApplication()
            geofenceIntent!!.send(app, 0, intent)
            val sent = shadowOf(app).broadcastIntents.last()
            (Class.forName(sent.component!!.className).getDeclaredConstructor().newInstance() as BroadcastReceiver)
                .onReceive(app, sent)
        }

        @JvmStatic
        @Resetter
        fun reset() {
            geofences.clear()
            geofenceIntent = null
        }

        private inline fun <reified T> client(crossinline answer: (String, Array<Any?>) -> Any?): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                answer(method.name, args ?: emptyArray())
            } as T
    }
}
