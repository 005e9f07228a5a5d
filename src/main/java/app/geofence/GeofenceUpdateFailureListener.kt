package app.geofence

import androidx.fragment.app.x_2
import c6.s_2
import co.brimevio.plus.fcm.geofence.GeofenceException
import co.brimevio.plus.messages.downstream.GeofenceMessage
import h5.e_2

class GeofenceUpdateFailureListener(val holder: x_2, val callback: s_2<Boolean>) :
    e_2 {
    /**
     * holder.f must be a GeofenceMessage. Otherwise the cast throws instead of the failure being
     * reported.
     */
    override fun c(e: Exception) {
        callback.b(
            GeofenceException(
                "Adding or updating geofence failed - ${(holder.f as GeofenceMessage).id}",
                e
            )
        )
    }
}
