package app.geofence

import c6.s_2
import h5.f_2

class GeofenceAddSuccessListener<TResult>(val callback: s_2<Boolean>) : f_2<Void> {
    /**
     * The void result is ignored. Any success completes the callback with true.
     */
    override fun d(result: Void?) {
        callback.a(true)
    }
}
