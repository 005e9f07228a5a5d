/*
 * Fails the add-geofence Single with a GeofenceException whose text includes the message id and
 * whose cause is the GMS task's exception.
 */
package app.geofence

import com.google.android.gms.tasks.OnFailureListener
import io.reactivex.SingleEmitter
import co.brimevio.plus.fcm.geofence.GeofenceException
import co.brimevio.plus.messages.downstream.GeofenceMessage

class GeofenceUpdateFailureListener(val message: GeofenceMessage, val callback: SingleEmitter<Boolean>) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        callback.onError(
            GeofenceException(
                "Adding or updating geofence failed - ${message.id}",
                e
            )
        )
    }
}
