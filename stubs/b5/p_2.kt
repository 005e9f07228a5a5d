package b5

import app.callbacks.TaskCallbacks
import com.google.android.gms.common.api.Status

/**
 * Stand-in for Play services' geofencer callback: the service's status goes to [callbacks].
 */
class p_2(val callbacks: TaskCallbacks) {
    fun a(status: Status) = callbacks.onResult(status)
}
