package b5

import android.app.PendingIntent
import com.google.android.gms.location.GeofencingRequest

/**
 * Stand-in for Play services' location service: [u] adds the geofences of a request, delivering
 * transitions to the intent and the outcome to the callback.
 */
interface i_2 {
    fun u(request: GeofencingRequest, intent: PendingIntent, callback: p_2)
}
