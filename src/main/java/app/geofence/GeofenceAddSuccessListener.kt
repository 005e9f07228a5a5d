/*
 * Completes an RxJava Single with true once a GMS add-geofences task succeeds.
 */
package app.geofence

import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.SingleEmitter

class GeofenceAddSuccessListener(val callback: SingleEmitter<Boolean>) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        callback.onSuccess(true)
    }
}
